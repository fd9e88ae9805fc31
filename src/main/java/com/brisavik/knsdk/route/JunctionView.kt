/*
 * Holds a junction's detail direction code and type, guide distance and optional guidance image,
 * and compares instances by value.
 */
package com.brisavik.knsdk.route

class JunctionView(
    val detailDirCode: Byte,
    val detailDirType: Byte,
    val guideDist: Int,
    val rgImg: RgImage? // @Nullable
) {
    override fun hashCode(): Int {
        var result: Int = detailDirCode.toInt()
        result = 31 * result + detailDirType.toInt()
        result = 31 * result + guideDist
        // Hashes the image through its imgId, which agrees with equals because RgImage compares by
        // imgId alone; a null image adds 0.
        result = 31 * result + (rgImg?.imgId?.hashCode() ?: 0)
        return result
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is JunctionView) return false
        if (detailDirCode != o.detailDirCode) return false
        if (detailDirType != o.detailDirType) return false
        if (guideDist != o.guideDist) return false
        if (rgImg != o.rgImg) return false
        return true
    }

    override fun toString(): String {
        return "KNRoute_JCView(detailDirCode=$detailDirCode, detailDirType=$detailDirType, guideDist=$guideDist, rgImg=$rgImg)"
    }
}
