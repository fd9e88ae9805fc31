/*
 * Two constant tables that block decoding indexes by a table code and then by a per-pixel
 * selector, giving the amount to add to a base value.
 */
package com.brisavik.knsdk.bitflags

/**
 * The ETC2 format's fixed modifier tables (OpenGL ES 3.0, ETC1 intensity and EAC alpha): each
 * color row is (a, b, -a, -b) by 2-bit selector, each alpha row by 3-bit selector.
 */
internal object ModifierTables {
    /**
     * Eight rows picked by the 3-bit table code (0 to 7), each read by the 2-bit selector; for
     * example row 2 with selector 3 gives -29, which is added to the pixel's base color.
     */
    val cellOffsets: Array<IntArray> = arrayOf(
        intArrayOf(2, 8, -2, -8), intArrayOf(5, 17, -5, -17), intArrayOf(9, 29, -9, -29), intArrayOf(13, 42, -13, -42),
        intArrayOf(18, 60, -18, -60), intArrayOf(24, 80, -24, -80), intArrayOf(33, 106, -33, -106), intArrayOf(47, 183, -47, -183)
    )

    /**
     * Sixteen rows picked by the 4-bit table index, each holding eight modifiers; in EAC the
     * chosen modifier is multiplied by the block's multiplier and added to the base alpha, so row
     * 13 with selector 4 gives 0 and leaves the base unchanged.
     */
    val alphaModifiers: Array<IntArray> = arrayOf(
        intArrayOf(-3, -6, -9, -15, 2, 5, 8, 14), intArrayOf(-3, -7, -10, -13, 2, 6, 9, 12),
        intArrayOf(-2, -5, -8, -13, 1, 4, 7, 12), intArrayOf(-2, -4, -6, -13, 1, 3, 5, 12),
        intArrayOf(-3, -6, -8, -12, 2, 5, 7, 11), intArrayOf(-3, -7, -9, -11, 2, 6, 8, 10),
        intArrayOf(-4, -7, -8, -11, 3, 6, 7, 10), intArrayOf(-3, -5, -8, -11, 2, 4, 7, 10),
        intArrayOf(-2, -6, -8, -10, 1, 5, 7, 9), intArrayOf(-2, -5, -8, -10, 1, 4, 7, 9),
        intArrayOf(-2, -4, -8, -10, 1, 3, 7, 9), intArrayOf(-2, -5, -7, -10, 1, 4, 6, 9),
        intArrayOf(-3, -4, -7, -10, 2, 3, 6, 9), intArrayOf(-1, -2, -3, -10, 0, 1, 2, 9),
        intArrayOf(-4, -6, -8, -9, 3, 5, 7, 8), intArrayOf(-3, -5, -7, -9, 2, 4, 6, 8)
    )
}
