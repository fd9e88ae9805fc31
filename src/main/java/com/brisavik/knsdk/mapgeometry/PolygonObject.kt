/*
 * Base for filled areas: it holds vertex coordinates, a bounding rectangle, triangulations and an
 * index array, each null until assigned.
 */
package com.brisavik.knsdk.mapgeometry

import com.brisavik.knsdk.common.util.MBR

open class PolygonObject: MapObjectBase() {
        var vertices: FloatArray? = null
        var bounds: MBR? = null
        var triangulations: Array<GLTriangulation>? = null
        var indices : ShortArray? = null

        override fun toString(): String {
            return "KNMapObjectPolygon(GLPoly:$vertices, mbr:$bounds, triangulations:$triangulations)"
        }
}
