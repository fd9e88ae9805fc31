/*
 * Pairs a draw mode with a short index array, and compares by value: equals and hashCode use the
 * mode and the array's contents.
 */
package com.brisavik.knsdk.mapgeometry

class GLTriangulation(
    var mode:Int,
    val idxArr: ShortArray
)
{
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GLTriangulation
        if (mode != other.mode) return false
        if (!idxArr.contentEquals(other.idxArr)) return false

        return true
    }

    override fun hashCode(): Int
    {
        // mode is a var and feeds the hash, so changing it while the object sits in a hashed
        // collection loses it there.
        var result = mode
        result = 31 * result + idxArr.contentHashCode()
        return result
    }

    override fun toString(): String
    {
        return "GLTriangulation(mode=$mode, idxArr=${idxArr.contentToString()})"
    }
}
