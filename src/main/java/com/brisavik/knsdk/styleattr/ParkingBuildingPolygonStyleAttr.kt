/*
 * Holds fixed styling values for a parking building polygon. These are the fill and border colors
 * as float arrays, a border switch with width, width type and stroke type, separate cover and side
 * alpha values, and a height per floor.
 */
package com.brisavik.knsdk.styleattr

import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDimensionType
import com.brisavik.knsdk.style.StyleAttr

class ParkingBuildingPolygonStyleAttr(

    val polygonFillColor : FloatArray,
    val useBorder : Boolean,
    val borderFillColor : FloatArray,
    val borderWidthType : KNDimensionType,
    val borderWidth : Float,
    val borderStrokeType : Byte,
    val coverAlpha : Float,
    val sideAlpha : Float,
    val heightPerFloor : Float,

) : StyleAttr() {

    /**
     * Lists the fields in declaration order but leaves out borderWidthType, and the two FloatArray
     * colors are interpolated as whole arrays rather than element by element.
     */
    override fun toString(): String {
        return "KNMapStyleAttr_ParkingBuildingPolygon(" +
                "polygonFillColor=${polygonFillColor}, " +
                "useBorder=${useBorder}, " +
                "borderFillColor=${borderFillColor}, " +
                "borderWidth=${borderWidth}, " +
                "borderStrokeType=${borderStrokeType}, " +
                "coverAlpha=${coverAlpha}, " +
                "sideAlpha=${sideAlpha}, " +
                "heightPerFloor=${heightPerFloor}" +
                ")"
    }

}
