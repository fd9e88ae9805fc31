/*
 * Represents a straight segment from position to destinationPoint as two vertices shifted by
 * coordOffset, held in both vertexBuffer and points. Both endpoints are copied on construction, so
 * later edits to the caller's point objects don't reach this object. After destinationPoint or
 * position is changed, updateInfo compares them with cached copies and, when either endpoint
 * moved, refreshes the caches and rebuilds the vertices and distances. getMBR takes its box from
 * the two stored vertices.
 */
package com.brisavik.knsdk.map.uicustomsupport

import android.graphics.RectF
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.map.uicustomsupport.base.KNGeometryObject
import com.brisavik.knsdk.map.uicustomsupport.base.LineStyleInfo

class KNMapPolyLine private constructor(
    lineStyle: LineStyleInfo,
    position: FloatPoint,
    destinationPoint: FloatPoint,
    id: Int
) : KNGeometryObject(lineStyle) {

    var destinationPoint: FloatPoint
    private var cachedSourcePoint: FloatPoint
    private var cachedDestinationPoint: FloatPoint

    init {
        this.destinationPoint = FloatPoint(destinationPoint.x, destinationPoint.y)
        cachedSourcePoint = FloatPoint(-1F, -1F)
        cachedDestinationPoint = FloatPoint(-1F, -1F)
        this.position = FloatPoint(position.x, position.y)
        // The caches start equal to the endpoints, so an updateInfo call before any change returns
        // at once.
        cachedSourcePoint = FloatPoint(position.x, position.y)
        cachedDestinationPoint = FloatPoint(destinationPoint.x, destinationPoint.y)
        this.id = id
        computeLinePoints()
        computeDistances()
    }

    private fun computeLinePoints() {
        // Any negative endpoint coordinate skips the rebuild and keeps the previous vertices and
        // points.
        if (position.x < 0F || position.y < 0F || destinationPoint.x < 0F || destinationPoint.y < 0F) return

        points.clear()
        // Example: position (10, 20) to destination (30, 40) with coordOffset 0 gives [10, 20, 30,
        // 40] and points (10, 20), (30, 40).
        vertexBuffer = floatArrayOf(
            position.x - coordOffset,
            position.y - coordOffset,
            destinationPoint.x - coordOffset,
            destinationPoint.y - coordOffset
        )

        var idx = 0
        while (idx < vertexBuffer.size) {
            points.add(FloatPoint(vertexBuffer[idx], vertexBuffer[idx + 1]))
            idx += 2
        }
    }

    override fun getMBR(scale: Float, screenSize: RectF): MBR {
        if (points.isEmpty()) {
            return super.getMBR(scale, screenSize)
        }

        // With two points, the first after one sort and the last after the other become the MBR
        // corners; both sorts reorder points in place.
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
        if (position.x == cachedSourcePoint.x && position.y == cachedSourcePoint.y &&
            destinationPoint.x == cachedDestinationPoint.x && destinationPoint.y == cachedDestinationPoint.y) {
            return
        }
        // refCount counts changes up to 500 and then wraps to 0.
        if (refCount.get() < 500) refCount.andIncrement else refCount.set(0)
        // The caches are refreshed before the rebuild, even when computeLinePoints then returns
        // early on a negative coordinate, so repeating the same values stops at the check above.
        cachedSourcePoint = FloatPoint(position.x, position.y)
        cachedDestinationPoint = FloatPoint(destinationPoint.x, destinationPoint.y)
        computeLinePoints()
        computeDistances()
    }

    companion object Creator {
        fun initKNMapUserLineObject(
            lineStyleInfo: LineStyleInfo,
            source: FloatPoint,
            destination: FloatPoint,
            id: Int
        ): KNMapPolyLine {
            return KNMapPolyLine(lineStyleInfo, source, destination, id)
        }
    }
}
