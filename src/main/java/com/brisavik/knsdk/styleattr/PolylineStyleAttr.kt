/*
 * Polyline style holding the line color, width, width type, stroke type and dash type. It also
 * holds an optional border with its own color, width, width type, stroke type and dash type, all
 * fixed at construction.
 */
package com.brisavik.knsdk.styleattr

import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDashType
import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDimensionType
import com.brisavik.knsdk.style.StyleAttr

class PolylineStyleAttr(

    val lineFillColor : FloatArray,
    val lineWidthType : KNDimensionType,
    val lineWidth : Float,
    val lineStrokeType : Byte,
    val useBorder : Boolean,
    val borderFillColor : FloatArray,
    val borderWidthType : KNDimensionType,
    val borderWidth : Float,
    val borderStrokeType : Byte,
    val lineDashType : KNDashType,
    val borderDashType : KNDashType

) : StyleAttr() {

    /**
     * Renders the colors, widths, stroke types and border switch, but none of the width types or
     * dash types.
     */
    override fun toString(): String {
        return "KNMapStyleAttr_Polyline(" +
                "lineFillColor=${lineFillColor}, " +
                "lineWidth=$lineWidth, " +
                "lineStrokeType=$lineStrokeType, " +
                "useBorder=$useBorder, " +
                "borderFillColor=${borderFillColor}, " +
                "borderWidth=$borderWidth, " +
                "borderStrokeType=$borderStrokeType" +
                ")"
    }

}
