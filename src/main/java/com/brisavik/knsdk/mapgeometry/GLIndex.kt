/*
 * Holds an index count and an array of nullable short arrays, and compares by value: equals and
 * hashCode use idxCnt and the outer array's contents.
 */
package com.brisavik.knsdk.mapgeometry

class GLIndex(
    val idxCnt: Int,
    val vtxArr: Array<ShortArray?>
)
{
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GLIndex
        if (idxCnt != other.idxCnt) return false
        // Inner ShortArrays are compared with their own equals, so equal-valued but separate inner
        // arrays do not match.
        if (!vtxArr.contentEquals(other.vtxArr)) return false

        return true
    }

    override fun hashCode(): Int
    {
        var result = idxCnt
        result = 31 * result + vtxArr.contentHashCode()
        return result
    }

    override fun toString(): String
    {
        return "GLIdx(idxCnt=$idxCnt, vtxArr=${vtxArr.contentToString()})"
    }
}
