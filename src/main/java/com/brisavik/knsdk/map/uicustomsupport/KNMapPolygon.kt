/*
 * Builds an axis-aligned rectangle centered on position as an outline of four edges, each written
 * as its own pair of endpoints and shifted by coordOffset. The Creator factory passes RectF(0, 0,
 * width, height), and only the width and height of rect are used, never its corners. Construction
 * copies the rect and center into caches, fills vertexBuffer and points, then calls
 * computeDistances. updateInfo repeats that when the center or rect differs from the values cached
 * at construction. getMBR derives the bounding box from the points.
 */
package com.brisavik.knsdk.map.uicustomsupport

import android.graphics.RectF
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.map.uicustomsupport.base.KNGeometryObject
import com.brisavik.knsdk.map.uicustomsupport.base.LineStyleInfo

class KNMapPolygon private constructor(
    lineStyle: LineStyleInfo,
    rect: RectF,
    position: FloatPoint,
    id: Int
) : KNGeometryObject(lineStyle) {

    private val rect: RectF
    private val cachedRect: RectF
    private val cachedCenter: FloatPoint

    init {
        this.rect = RectF(rect.left, rect.top, rect.right, rect.bottom)
        cachedRect = RectF(rect.left, rect.top, rect.right, rect.bottom)
        cachedCenter = FloatPoint(position.x, position.y)
        // position keeps the caller's object, while cachedCenter is a copy.
        this.position = position
        this.id = id
        refreshRectPoints()
        computeDistances()
    }

    private fun computeRectPoints() {
        // A negative center or a rect with no width or height keeps the previous vertices and
        // points.
        if (position.x < 0F || position.y < 0F || rect.width() <= 0F || rect.height() <= 0F) return

        points.clear()
        // Example: center (100, 50), width 20, height 10 and coordOffset 0 give the edges
        // (90,45)-(90,55), (90,55)-(110,55), (110,55)-(110,45) and (110,45)-(90,45).
        vertexBuffer = floatArrayOf(
            position.x - coordOffset - (rect.width() / 2),
            position.y - coordOffset - (rect.height() / 2),

            position.x - coordOffset - (rect.width() / 2),
            position.y - coordOffset + (rect.height() / 2),

            position.x - coordOffset - (rect.width() / 2),
            position.y - coordOffset + (rect.height() / 2),

            position.x - coordOffset + (rect.width() / 2),
            position.y - coordOffset + (rect.height() / 2),

            position.x - coordOffset + (rect.width() / 2),
            position.y - coordOffset + (rect.height() / 2),

            position.x - coordOffset + (rect.width() / 2),
            position.y - coordOffset - (rect.height() / 2),

            position.x - coordOffset + (rect.width() / 2),
            position.y - coordOffset - (rect.height() / 2),

            position.x - coordOffset - (rect.width() / 2),
            position.y - coordOffset - (rect.height() / 2)
        )

        var idx = 0
        while (idx < vertexBuffer.size) {
            points.add(FloatPoint(vertexBuffer[idx], vertexBuffer[idx + 1]))
            idx += 2
        }
    }

    /**
     * Only recomputes the vertices: unlike updateInfo it leaves refCount alone, skips
     * computeDistances and rebuilds even when nothing moved.
     */
    fun refreshRectPoints() {
        computeRectPoints()
    }

    override fun getMBR(scale: Float, screenSize: RectF): MBR {
        if (points.isEmpty()) {
            return super.getMBR(scale, screenSize)
        }

        // Both sorts reorder points in place, so the edge order is lost after getMBR; vertexBuffer
        // keeps it.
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
        // cachedCenter and cachedRect are set only in init, so once position differs from its
        // starting value every call rebuilds; rect is a private copy this class never alters, so
        // only position can get past this check.
        if ((position.x == cachedCenter.x) && (position.y == cachedCenter.y)) {
            rect.apply {
                if ((left == cachedRect.left) && (right == cachedRect.right) && (top == cachedRect.top) && (bottom == cachedRect.bottom)) {
                    return
                }
            }
        }
        // refCount counts rebuilds up to 500 and then wraps to 0.
        if (refCount.get() < 500) refCount.andIncrement else refCount.set(0)
        computeRectPoints()
        computeDistances()
    }

    companion object Creator {
        fun initKNMapUserRectObject(
            lineStyleInfo: LineStyleInfo,
            width: Float,
            height: Float,
            centerPoint: FloatPoint,
            id: Int
        ): KNMapPolygon {
            return KNMapPolygon(lineStyleInfo, RectF(0F, 0F, width, height), centerPoint, id)
        }
    }
}
