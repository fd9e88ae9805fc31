/*
 * Holds one atlas rectangle and derives its size by subtraction.
 */
package com.brisavik.knsdk.region

import java.io.Serializable

/**
 * A rectangle of an atlas bitmap in pixels: left and top inclusive, right and bottom exclusive.
 * Serializable, as the atlas index is saved with the atlas.
 */
data class BitmapAtlasEntry(var left: Int = 0, var top: Int = 0, var right: Int = 0, var bottom: Int = 0) : Serializable {
    /**
     * Right is exclusive, so left 10 and right 42 give width 32.
     */
    fun width() = right - left

    fun height() = bottom - top
}
