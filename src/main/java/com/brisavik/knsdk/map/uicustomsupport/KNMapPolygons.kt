/*
 * Turns a caller-supplied list of points into a polygon vertex list: the first point becomes
 * position, and the remaining points, shifted by coordOffset, fill vertexBuffer and points. The
 * list object is kept as given, while cachedPoints holds copies of its points. This lets
 * updateInfo detect changes to the caller's list or its point objects and then rebuild the
 * vertices and distances. getMBR derives the bounding box from the built points and falls back to
 * the base class when there are none.
 */
package com.brisavik.knsdk.map.uicustomsupport

import android.graphics.RectF
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.map.uicustomsupport.base.KNGeometryObject
import com.brisavik.knsdk.map.uicustomsupport.base.LineStyleInfo

class KNMapPolygons private constructor(
    lineStyle: LineStyleInfo,
    val polygonPoints: List<FloatPoint>,
    id: Int
) : KNGeometryObject(lineStyle) {

    private var cachedPoints: List<FloatPoint>

    init {
        cachedPoints = polygonPoints.map { FloatPoint(it.x, it.y) }
        if (polygonPoints.isNotEmpty()) {
            // position is the list's first point object itself, not a copy; with an empty list
            // position is left unassigned here.
            position = polygonPoints.first()
        }
        this.id = id
        refreshPolygonPoints()
        computeDistances()
    }

    private fun hasPointsChanged(): Boolean {
        // Checking the size first keeps the indexed comparison below from reading past
        // cachedPoints.
        if (polygonPoints.size != cachedPoints.size) return true
        polygonPoints.forEachIndexed { index, pt ->
            if (pt.x != cachedPoints[index].x || pt.y != cachedPoints[index].y) {
                return true
            }
        }
        return false
    }

    private fun computePolygonPoints() {
        // At least three input points are needed, which gives two or more vertices once the first
        // is dropped; with fewer, vertexBuffer and points keep their previous contents.
        if (polygonPoints.isEmpty() || polygonPoints.size <= 2) return

        // The first point only serves as the position and is not part of the vertices
        val tmpPolyPoints = arrayListOf<Float>()
        // Example: input (5,5), (10,10), (20,10), (15,20) with coordOffset 0 gives vertexBuffer
        // [10, 10, 20, 10, 15, 20].
        polygonPoints.forEachIndexed { index, it ->
            if (index > 0) {
                tmpPolyPoints.add(it.x - coordOffset)
                tmpPolyPoints.add(it.y - coordOffset)
            }
        }
        // vertexBuffer is replaced here, and points is cleared before it is filled again.
        vertexBuffer = tmpPolyPoints.toFloatArray()
        points.clear()

        var idx = 0
        while (idx < vertexBuffer.size) {
            points.add(FloatPoint(vertexBuffer[idx], vertexBuffer[idx + 1]))
            idx += 2
        }
    }

    fun refreshPolygonPoints() {
        computePolygonPoints()
    }

    override fun getMBR(scale: Float, screenSize: RectF): MBR {
        if (points.isEmpty()) {
            return super.getMBR(scale, screenSize)
        }

        // Both sorts reorder points in place, so their order after getMBR follows the comparators
        // rather than the polygon outline.
        points.sortWith(pointXComparator)
        val minPoint = points.firstOrNull() ?: FloatPoint(0f, 0f)

        points.sortWith(pointXComparatorCopy)
        val maxPoint = points.lastOrNull() ?: FloatPoint(0f, 0f)

        return MBR(
            IntPoint(minPoint),
            IntPoint(maxPoint)
        )
    }

    override fun updateInfo() {
        // Unlike the other shapes, this path leaves refCount unchanged; the cache is refreshed
        // before the rebuild, even when computePolygonPoints then returns early for too few
        // points.
        if (hasPointsChanged()) {
            cachedPoints = polygonPoints.map { FloatPoint(it.x, it.y) }
            computePolygonPoints()
            computeDistances()
        }
    }

    companion object Creator {
        fun initKNMapUserRectObject(
            lineStyleInfo: LineStyleInfo,
            points: List<FloatPoint>,
            id: Int
        ): KNMapPolygons {
            return KNMapPolygons(lineStyleInfo, points, id)
        }
    }
}
