/*
 * Makes a mode-0 triangulation whose index array holds size zeros.
 */
package com.brisavik.knsdk.mapgeometry

object TriangulationFactory {
fun createTriangulation(size:Int): GLTriangulation = GLTriangulation(
    mode = 0,
    idxArr = ShortArray(size) { 0 }
)
}
