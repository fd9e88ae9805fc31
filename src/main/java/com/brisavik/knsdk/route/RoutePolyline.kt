/*
 * Pairs a polygon with a distance array and exposes them under several alias accessors. equals,
 * hashCode and toString are overridden so the IntArray is compared, hashed and printed by content,
 * not by reference as the generated data class versions would do.
 */
package com.brisavik.knsdk.route

import com.brisavik.knsdk.download2.IntPolygon

data class RoutePolyline(
    val polyline: IntPolygon,
    val polylineDist: IntArray
) {
    val polygon get() = polyline
    val distances get() = polylineDist
    fun pointDists() = polylineDist

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as RoutePolyline
        if (this.polyline != that.polyline) return false
        if (!this.polylineDist.contentEquals(that.polylineDist)) return false
        return true
    }

    override fun hashCode(): Int {
        return (this.polyline.hashCode() * 31) + polylineDist.contentHashCode()
    }

    override fun toString(): String {
        return "KNRoute_RoutePoly(polyline=${this.polyline}, polylineDist=${polylineDist.contentToString()})"
    }
}
