/*
 * Icon style for a map point, carrying its icon file name plus a mutable selection flag and icon
 * size.
 */
package com.brisavik.knsdk.styleattr

import com.brisavik.knsdk.style.StyleAttr

class PointStyleAttr(
    val iconFileName : String,

): StyleAttr() {
    /**
     * Starts false, and select() only ever sets it to true.
     */
    var selected: Boolean = false
    var iconWidth = 0
    var iconHeight = 0

    fun select() {
        selected = true
    }

    override fun toString(): String {
        return "KNMapStyleAttr_Point(" +
                "iconFileName=${iconFileName}" +
                ")"
    }
}
