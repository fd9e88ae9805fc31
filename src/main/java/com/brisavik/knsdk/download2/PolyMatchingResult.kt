/*
 * Records where a point matched a polygon: the matched position, an index and an approach value.
 * Equality, hashing and text output use all three fields.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.util.DoublePoint

/**
 * Projection names the same type.
 */
typealias Projection = PolyMatchingResult

/* 폴리곤 매칭 결과 */
data class PolyMatchingResult(
    val pos: DoublePoint,
    val index: Int,
    val approach: Int
) {
    /**
     * Alias of pos; equality and hashing read pos directly, not this getter.
     */
    val position: DoublePoint get() = pos

    override fun hashCode(): Int {
        var result = pos.hashCode()
        result = 31 * result + index
        result = 31 * result + approach
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PolyMatchingResult) return false

        if (pos != other.pos) return false
        if (index != other.index) return false
        if (approach != other.approach) return false

        return true
    }

    override fun toString(): String {
        return "PolyMatchingResult(pos=$pos, idx=$index, approach=$approach)"
    }
}
