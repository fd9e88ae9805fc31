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
}
