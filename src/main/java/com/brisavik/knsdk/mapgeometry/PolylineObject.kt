/*
 * Line geometry as a flat coordinate array with its bounding rectangle.
 */
package com.brisavik.knsdk.mapgeometry

import com.brisavik.knsdk.common.util.MBR

class PolylineObject: MapObjectBase() {
    var points: FloatArray? = null
    var bounds: MBR? = null

    override fun toString(): String
    {
        return "KNMapObjectPolyline(poly=${points}, mbr=${bounds})"
    }
}
