/*
 * Groups parking lot polygon styles under Int keys, each entry a nested attr with fill color and
 * border settings, and prints the whole map in toString.
 */
package com.brisavik.knsdk.styleattr

import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDimensionType
import com.brisavik.knsdk.style.StyleAttr

class ParkingLotAreaStyleAttr(
    typeWiseAttrMap : LinkedHashMap<Int, ParkingLotPolygonStyleAttr>

) : StyleAttr() {

    /**
     * Keeps the caller's LinkedHashMap reference behind a read-only Map type, so iteration follows
     * insertion order and later changes made through the original map show up here.
     */
    val typeWiseAttrMap : Map<Int, ParkingLotPolygonStyleAttr> = typeWiseAttrMap

    override fun toString(): String {
        return "KNMapStyleAttr_ParkingLotArea(" +
                "typeWiseAttrMap=${typeWiseAttrMap}" +
                ")"
    }

    class ParkingLotPolygonStyleAttr(
        val polygonFillColor : FloatArray,
        val useBorder : Boolean,
        val borderFillColor : FloatArray,
        val borderWidthType : KNDimensionType,
        val borderWidth : Float,
        val borderStrokeType : Byte,
    ) : StyleAttr()

}
