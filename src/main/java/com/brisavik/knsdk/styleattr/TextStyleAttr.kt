/*
 * Text label style with font size, bold and shadow flags, Int colors, a Short type and an icon
 * with an anchor point. It also carries mutable selection, icon size and icon scale state.
 */
package com.brisavik.knsdk.styleattr

import com.brisavik.knsdk.style.StyleAttr

class TextStyleAttr(

    val fontSize : Int,
    val bold : Boolean,
    val shadow : Boolean,

    val fontColor : Int,
    val bgColor : Int,
    val shadowColor : Int,

    val type : Short,
    val iconFileName : String,
    val iconAnchorX : Float,
    val iconAnchorY : Float,

    ) : StyleAttr() {
    var selected: Boolean = false
    var iconWidth = 0
    var iconHeight = 0
    /**
     * Starts at -1.0f, unlike the zero defaults of the icon size fields.
     */
    var iconScale = -1.0f

    fun select() {
        selected = true
    }

    /**
     * The anchor values are appended after the closing parenthesis, so they trail the bracketed
     * part of the string.
     */
    override fun toString(): String {
        return "KNMapStyleAttr_Text(" +
                "fontSize=$fontSize, " +
                "bold=$bold, " +
                "shadow=$shadow, " +
                "fontColor=$fontColor, " +
                "bgColor=$bgColor, " +
                "shadowColor=$shadowColor, " +
                "type=${type}, " +
                "iconFileName=${iconFileName}" +
                "), iconAnchorX=${iconAnchorX}, iconAnchorY=${iconAnchorY}"
    }
}
