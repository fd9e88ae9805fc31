/*
 * Holds one map level's ids, mesh grid size and scale range, plus a range narrowed by 15 percent
 * at each end.
 */
package com.brisavik.knsdk.camera

data class MapLevelInfo internal constructor(
        val levelId: Int = 0,
        val logicalLevelId: Int = 0,
        val meshWidth: Int = 0,
        val meshHeight: Int = 0,
        val meshXCnt: Int = 0,
        val meshYCnt: Int = 0,
        val minScale: Float = 0f,
        val maxScale: Float = 0f,
) {
    val paddedMinScale: Float
    val paddedMaxScale: Float

    init {
        // For minScale 100 and maxScale 1000, the padded range is 115 to 850.
        paddedMinScale = minScale * 1.15f
        paddedMaxScale = maxScale * 0.85f
    }

    /**
     * Prints only the parsed fields, not the padded ones.
     */
    override fun toString(): String {
        return "KNMapLevelInfo(" +
                "levelId=$levelId, " +
                "logicalLevelId=$logicalLevelId, " +
                "meshWidth=$meshWidth, " +
                "meshHeight=$meshHeight, " +
                "meshXCnt=$meshXCnt, " +
                "meshYCnt=$meshYCnt, " +
                "minScale=$minScale, " +
                "maxScale=$maxScale)"
    }
}
