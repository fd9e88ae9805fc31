/*
 * Polygon geometry with a byte height, printed as unsigned, and optional roof and wall index
 * buffers.
 */
package com.brisavik.knsdk.mapgeometry

class BuildingObject: PolygonObject() {
    var height:Byte = 0
    var roofIndex: GLIndex? = null
    var wallIndex: GLIndex? = null

    override fun toString(): String
    {
        return "KNMapLayerObjectBuilding(height=${height.toUByte()}, triangulations:${triangulations})"
    }
}
