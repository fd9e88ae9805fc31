/*
 * Every project overload converts its input to Double and ends in computeProjection, which
 * overwrites the four result fields in place. Callers read the fields after each call.
 * projectedPoint is a single reused DoublePoint, so a reference kept from one call sees its values
 * change on the next call.
 */
package com.brisavik.knsdk.common.util

import com.brisavik.knsdk.download2.IntLine
import kotlin.math.hypot
import kotlin.math.min

/**
 * Projects a point onto a line segment. section tells where the foot of the perpendicular falls:
 * 0 before the start, 1 on the segment, 2 past the end. projectedPoint is that foot clamped to
 * the segment, distance the length from the point to it, and vertexDistance the length from it
 * to the nearer end of the segment.
 */
class PointProjector {
    val projectedPoint = DoublePoint()
    var distance = 0.0
        private set
    var vertexDistance = 0.0
        private set
    var section = 0
        private set

    /**
     * Aliases only: projection and point return the same projectedPoint object, position, result
     * and resultCode return section, and offset returns vertexDistance.
     */
    val projection get() = projectedPoint
    val point get() = projectedPoint
    val position get() = section
    val result get() = section
    val resultCode get() = section
    val offset get() = vertexDistance

    fun project(aPos: IntPoint, aLine: IntLine) =
        project(aPos.x.toDouble(), aPos.y.toDouble(), aLine.start.x, aLine.start.y, aLine.end.x, aLine.end.y)

    fun project(aPos: DoublePoint, aLine: IntLine) =
        project(aPos.x, aPos.y, aLine.start.x, aLine.start.y, aLine.end.x, aLine.end.y)

    fun project(aX: Float, aY: Float, x1: Int, y1: Int, x2: Int, y2: Int) =
        project(aX.toDouble(), aY.toDouble(), x1, y1, x2, y2)

    fun project(aX: Double, aY: Double, x1: Int, y1: Int, x2: Int, y2: Int) =
        computeProjection(aX, aY, x1.toDouble(), y1.toDouble(), x2.toDouble(), y2.toDouble())

    /**
     * Takes Double endpoints directly, so segments with fractional ends need not go through the
     * Int overloads.
     */
    fun computeProjection(aX: Double, aY: Double, x1: Double, y1: Double, x2: Double, y2: Double) {
        val dx = x2 - x1
        val dy = y2 - y1
        val lengthSq = dx * dx + dy * dy
        // A segment of zero length projects every point onto its start.
        val t = if (lengthSq == 0.0) 0.0 else ((aX - x1) * dx + (aY - y1) * dy) / lengthSq
        // For segment (0,0)-(10,0) and point (15,3), t = (15 × 10) / 100 = 1.5, giving section 2;
        // t of exactly 0 or 1 counts as on the segment.
        section = if (t < 0.0) 0 else if (t > 1.0) 2 else 1
        // Clamping moves the foot in that example to the end (10,0), so distance is hypot(5, 3) ≈
        // 5.83 and vertexDistance is 0.
        val clamped = t.coerceIn(0.0, 1.0)
        projectedPoint.x = x1 + clamped * dx
        projectedPoint.y = y1 + clamped * dy
        distance = hypot(aX - projectedPoint.x, aY - projectedPoint.y)
        // Measured from the clamped foot, so it is 0 whenever section is 0 or 2, and at most half
        // the segment length otherwise.
        vertexDistance = min(hypot(projectedPoint.x - x1, projectedPoint.y - y1), hypot(projectedPoint.x - x2, projectedPoint.y - y2))
    }
}
