/*
 * Decides whether a mesh's corner polygon overlaps the renderer's visible area. overlapsRenderer
 * skips the test at low camera scale; otherwise it turns the view bounds into corner points and
 * passes them, with the mesh polygon, to intersects. OverlapFacade exposes the same check to Java
 * callers.
 */
package com.brisavik.knsdk.camera2

import com.brisavik.knsdk.animation2.MbrCorners
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.geometry.PointLineMath
import com.brisavik.knsdk.map.uicustomsupport.base.LineStyleInfo
import com.brisavik.knsdk.mapview.AbstractMapRenderer

object MeshOverlapChecker {

    val HUD_POINT = FloatPoint(0f, 0f)

    /**
     * Four styles at width 4. NMV_DARK_POLY_LIST repeats the first three colours at width 1 and
     * ends with a different fourth colour.
     */
    val NMV_LIGHT_POLY_LIST = mutableListOf(
        LineStyleInfo("#303030", lineWidth = 4f),
        LineStyleInfo("#00bfff", lineWidth = 4f),
        LineStyleInfo("#7b68ee", lineWidth = 4f),
        LineStyleInfo("#ff0022", lineWidth = 4f)
    )
    val NMV_DARK_POLY_LIST = mutableListOf(
        LineStyleInfo("#303030", lineWidth = 1f),
        LineStyleInfo("#00bfff", lineWidth = 1f),
        LineStyleInfo("#7b68ee", lineWidth = 1f),
        LineStyleInfo("#00bfff", lineWidth = 1f)
    )
    val INVALID_POINT_LIST = mutableListOf<FloatPoint>()

    fun overlapsRenderer(renderer: AbstractMapRenderer, meshMBR: List<FloatPoint>, meshMode: Int): Boolean {
        // at a scale of 1 or below every mesh is treated as overlapping
        if (renderer.cameraState.scale <= 1f){
            return true
        }

        // The mesh polygon is tested against the four corners of the current view bounds.
        return intersects(MbrCorners.toCornerPoints(renderer.viewBounds), meshMBR)
    }

    object OverlapFacade {
        @JvmStatic
        fun overlaps(source: List<FloatPoint>, fieldInfo: List<FloatPoint>): Boolean {
            return intersects(source, fieldInfo)
        }
    }

    // separating axis test: the polygons intersect unless some edge normal separates their projections
    @JvmStatic
    fun intersects(rect: List<FloatPoint>, meshMBR: List<FloatPoint>): Boolean {
        val polygons = listOf(meshMBR, rect)
        for (polygon in polygons) {
            val nodeList = polygon.size
            for (i in 0 until nodeList) {
                // The modulo wraps the last vertex back to index 0, so the closing edge is also
                // tested.
                val ip2 = (i + 1) % polygon.size
                val p1 = polygon[i]
                val p2 = polygon[ip2]
                // Perpendicular of the edge p1→p2, used as the candidate separating axis.
                val normal = FloatPoint((p2.y - p1.y), (p1.x - p2.x))
                // NaN means no value yet. If a polygon is empty, its bounds stay NaN, every
                // comparison with NaN is false, and no axis can separate.
                var minA = Float.NaN
                var maxA = Float.NaN
                // projection range from 1st polygon
                polygons.first().forEach { p: FloatPoint ->
                    val projected = PointLineMath.evaluateLine(p, normal.y, p.x * normal.x)
                    if (minA.isNaN() || projected < minA) { minA = projected }
                    if (maxA.isNaN() || projected > maxA) { maxA = projected }
                }
                var minB = Float.NaN
                var maxB = Float.NaN
                // projection range from 2nd polygon
                polygons.last().forEach { p: FloatPoint ->
                    val projected = PointLineMath.evaluateLine(p, normal.y, p.x * normal.x)
                    if (minB.isNaN() || projected < minB) { minB = projected }
                    if (maxB.isNaN() || projected > maxB) { maxB = projected }
                }
                // if the projection ranges don't overlap on this axis, the polygons are separated
                if (maxA < minB || maxB < minA) {
                    return false
                }
            }
        }

        // Reached when no axis separated the ranges, including when both lists are empty and no
        // edge is tested.
        return true
    }

}
