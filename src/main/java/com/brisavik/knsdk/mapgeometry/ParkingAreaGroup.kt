/*
 * Groups parking-area items under one area type id, which is UNKNOWN until it is set.
 */
package com.brisavik.knsdk.mapgeometry

import com.brisavik.knsdk.map.KNParkingLotAreaType

class ParkingAreaGroup: MapObjectBase() {
    /**
     * Null until a list is assigned; an empty list and null both mean no items.
     */
    var areas: MutableList<ParkingAreaItem>? = null
    var areaType: Int = KNParkingLotAreaType.UNKNOWN.id

    override fun toString(): String {
        return "KNMapLayerObjectParkingAreaGroup()"
    }

    class ParkingAreaItem
    {
        // Each item keeps its raw byte blocks, which start as null, beside decoded text fields
        // that default to empty strings.
        var shapeBytes: ByteArray? = null
        var nameBytes: ByteArray? = null
        var extraBytes: ByteArray? = null
        var infoBytes: ByteArray? = null
        var titleText: String = ""
        var addressText: String = ""
        var codeText: String = ""
        var typeText: String = ""
    }
}
