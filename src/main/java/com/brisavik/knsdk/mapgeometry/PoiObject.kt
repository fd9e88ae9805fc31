package com.brisavik.knsdk.mapgeometry

/**
 * poiId, timestamp and styleIndex start at -1; coords stays null until set.
 */
class PoiObject: MapObjectBase() {
    var poiId: Long = -1
    var coords: FloatArray? = null
    var colorIndex: Int = 0
    var minZoom: Int = 0
    var maxZoom: Int = 0
    var pivot: Int = 0
    var timestamp: Long = -1
    var styleIndex: Int = -1

    // A map POI as the stored meshes hold it: name, type, id, position, style and draw rank.
    var name: String? = null
    var type = 0
    var id = 0
    var x = 0
    var y = 0
    var styleId = 0
    var rank = 0
}
