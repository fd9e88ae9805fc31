/*
 * Builds a circle as one center vertex followed by a closed ring of rim vertices, all shifted by
 * coordOffset, and stores them both as the flat vertexBuffer and as the points list. The private
 * constructor, reached through the Creator factory, stores the center and radius, builds the
 * vertices and then calls computeDistances. updateInfo repeats that pair whenever the center or
 * radius differs from the values given at construction. getMBR takes its box from the rim points.
 */
package com.brisavik.knsdk.map.uicustomsupport

import android.graphics.RectF
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.map.uicustomsupport.base.KNGeometryObject
import com.brisavik.knsdk.map.uicustomsupport.base.LineStyleInfo
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class KNMapPolyCircle private constructor(
    lineStyle: LineStyleInfo,
    position: FloatPoint,
    radius: Float,
    id: Int
) : KNGeometryObject(lineStyle) {

    var radius: Float
    /**
     * Set once in init; together with lastCenter it is the baseline updateInfo compares against,
     * and neither is refreshed after a rebuild, so once either value differs every call rebuilds.
     */
    private val initialRadius: Float
    private val segmentCount: Int = 60
    private val lastCenter: FloatPoint

    init {
        this.radius = radius
        initialRadius = radius
        lastCenter = FloatPoint(position.x, position.y)
        // The caller's point object is kept here while lastCenter holds a copy, so a later change
        // to that object shows up in updateInfo.
        this.position = position
        this.id = id
        computeCirclePoints()
        computeDistances()
    }

    private fun computeCirclePoints() {
        // Negative center coordinates or a non-positive radius leave vertexBuffer and points as
        // they were.
        if (position.x < 0F || position.y < 0F || radius <= 0F) return

        points.clear()
        // 60 vertices in 120 floats: the center plus 59 rim points.
        vertexBuffer = FloatArray(segmentCount * 2)
        vertexBuffer.apply {
            // The first vertex is the center, the rim points follow
            set(0, position.x - coordOffset)
            set(1, position.y - coordOffset)
            var idx = 2
            for (i in 0 until segmentCount - 1) {
                // The divisor is 58, so i runs from angle 0 (i=0) to a full 2π (i=58), and the
                // last rim point lands on the first, closing the ring.
                val angle = (i / (segmentCount - 2).toFloat()) * PI * 2
                val x = ((position.x - coordOffset) + radius * cos(angle)).toFloat()
                val y = ((position.y - coordOffset) + radius * sin(angle)).toFloat()

                set(idx++, x)
                set(idx++, y)

                // points holds only the rim, never the center.
                points.add(FloatPoint(x, y))
            }
        }
    }

    override fun getMBR(scale: Float, screenSize: RectF): MBR {
        if (points.isEmpty()) {
            return super.getMBR(scale, screenSize)
        }

        // Both sorts reorder points in place, so after getMBR its order follows the comparators,
        // not the ring; vertexBuffer keeps the drawing order.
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
        if (position.x == lastCenter.x && position.y == lastCenter.y && radius == initialRadius) return
        // refCount cycles through 0..500: 499 becomes 500, and 500 resets to 0.
        if (refCount.get() < 500) refCount.andIncrement else refCount.set(0)
        computeCirclePoints()
        computeDistances()
    }

    companion object Creator {
        fun initKNMapUserCircleObject(
            lineStyleInfo: LineStyleInfo,
            centerPoint: FloatPoint,
            radius: Float,
            id: Int
        ): KNMapPolyCircle {
            return KNMapPolyCircle(lineStyleInfo, centerPoint, radius, id)
        }
    }
}
