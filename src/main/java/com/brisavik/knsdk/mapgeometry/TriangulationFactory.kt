package com.brisavik.knsdk.mapgeometry

/** Stands in for a polygon part that has no stored triangle indices: no triangles, in the given mode. */
object TriangulationFactory {
    fun createTriangulation(mode: Int): GLTriangulation = GLTriangulation(mode, ShortArray(0))
}
