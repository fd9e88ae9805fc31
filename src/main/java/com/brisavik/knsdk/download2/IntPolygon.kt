/*
 * Holds a polygon as an explicit point count plus an array of integer points.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.util.IntPoint

data class IntPolygon(var count: Int, val points: Array<IntPoint>) {

    /**
     * Compares array contents, because generated data-class equality would compare array
     * references. The count is compared separately and is never checked against points.size.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IntPolygon

        if (count != other.count) return false
        if (!points.contentEquals(other.points)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = count
        result = 31 * result + points.contentHashCode()
        return result
    }

    override fun toString(): String = "IntPoly(cnt=$count, points=${points.contentToString()})"
}
