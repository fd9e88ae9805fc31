/*
 * Clips the segment from a polyline's first position to its last against the rectangle xMin..xMax,
 * yMin..yMax, using Cohen–Sutherland style region codes. The bounds must be set before clipLine
 * runs, because computeRegionCode reads them. Only the first and last positions are rewritten;
 * inner points stay as they are.
 */
package com.brisavik.knsdk.map.uicustomsupport.utils

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolyline

class KNMapLineClipping {

    /**
     * Returns one region rather than combined bits; outside bits are checked in the order TOP,
     * BOTTOM, RIGHT, LEFT, so a point left of and above the box reports only TOP.
     */
    fun computeRegionCode(x: Float, y: Float): LineIntegratedType {
        // The start value is the value of the first of LEFT, RIGHT and BOTTOM that equals 0, or
        // INSIDE's value if none does; the side bits are ORed into it below.
        val initialCode: LineIntegratedType = if (LineIntegratedType.LEFT.value == 0) {
            LineIntegratedType.LEFT
        } else if (LineIntegratedType.RIGHT.value == 0) {
            LineIntegratedType.RIGHT
        } else if (LineIntegratedType.BOTTOM.value == 0) {
            LineIntegratedType.BOTTOM
        } else {
            LineIntegratedType.INSIDE
        }
        var code: Int = initialCode.value
        if (x < xMin) {
            code = code or LineIntegratedType.LEFT.value
        } else if (x > xMax) {
            code = code or LineIntegratedType.RIGHT.value
        }

        if (y < yMin) {
            code = code or LineIntegratedType.BOTTOM.value
        } else if (y > yMax) {
            code = code or LineIntegratedType.TOP.value
        }

        if ((code and LineIntegratedType.TOP.value) != 0) { return LineIntegratedType.TOP }
        if ((code and LineIntegratedType.BOTTOM.value) != 0) { return LineIntegratedType.BOTTOM }
        if ((code and LineIntegratedType.RIGHT.value) != 0) { return LineIntegratedType.RIGHT }
        if ((code and LineIntegratedType.LEFT.value) != 0) { return LineIntegratedType.LEFT }

        return LineIntegratedType.INSIDE
    }

    // 영역 코드로 선분의 시작/끝 점을 영역 경계로 잘라냄 (최대 10회 반복, 실패 시 원래 선을 그대로 반환)
    fun clipLine(originalGoalLinePoint: FloatPoint, polyline: KNMapPolyline, isResetPosition: Boolean): KNMapPolyline {
        var returnInitialLine: Boolean = true
        // Fewer than two positions leave nothing to clip.
        if (polyline.position.size < 2) { return polyline }
        if (isResetPosition) {
            // Reset mode skips clipping and puts originalGoalLinePoint back as the last position.
            polyline.lastPositionWithBackUpUpdate(FloatPoint(originalGoalLinePoint.x, originalGoalLinePoint.y), true)
            return polyline
        }
        val initialOrigin = polyline.position.first()
        val initialDestination = polyline.position.last()

        var (knownXOrigin, knownXDestination) = Pair<Float, Float>(initialOrigin.x, initialDestination.x)
        var (knownYOrigin, knownYDestination) = Pair<Float, Float>(initialOrigin.y, initialDestination.y)
        var (outCode0, outCode1) = Pair<LineIntegratedType, LineIntegratedType>(
            computeRegionCode(knownXOrigin, knownYOrigin), computeRegionCode(knownXDestination, knownYDestination)
        )
        // At most 10 clipping passes run; if they run out before both ends are inside,
        // returnInitialLine is still true and the polyline comes back unchanged.
        var it = 10
        while (it-- > 0) {
            if (outCode0.value or outCode1.value == 0) {
                returnInitialLine = false
                break
            } else if ((outCode0.value and outCode1.value) != 0) {
                break
            } else {
                var (newXd, newYd) = Pair<Float, Float>(
                    0f, 0f
                )
                // The origin is clipped first while it is outside, then the destination.
                val outCodeOut: LineIntegratedType = if (outCode0.value != 0) outCode0 else outCode1
                if (outCodeOut.value and LineIntegratedType.TOP.value != 0) {
                    newXd = knownXOrigin + ((knownXDestination - knownXOrigin) * (yMax - knownYOrigin) / (knownYDestination - knownYOrigin))
                    newYd = yMax
                } else if (outCodeOut.value and LineIntegratedType.BOTTOM.value != 0) {
                    newXd = knownXOrigin + ((knownXDestination - knownXOrigin) * (yMin - knownYOrigin) / (knownYDestination - knownYOrigin))
                    newYd = yMin
                } else if (outCodeOut.value and LineIntegratedType.RIGHT.value != 0) {
                    newXd = xMax
                    newYd = knownYOrigin + ((knownYDestination - knownYOrigin) * (xMax - knownXOrigin) / (knownXDestination - knownXOrigin))
                } else {
                    // With xMin 0, origin (-10, 0) and destination (10, 10) give newY = 0 + 10 *
                    // 10 / 20 = 5, so the origin moves to (0, 5).
                    newXd = xMin
                    newYd = knownYOrigin + ((knownYDestination - knownYOrigin) * (xMin - knownXOrigin) / (knownXDestination - knownXOrigin))
                }
                // Code values are compared, so the end whose region was chosen as outCodeOut is
                // the one moved, and its region is recomputed.
                if (outCodeOut.value == outCode0.value) {
                    knownXOrigin = newXd
                    knownYOrigin = newYd
                    outCode0 = computeRegionCode(knownXOrigin, knownYOrigin)
                } else {
                    knownXDestination = newXd
                    knownYDestination = newYd
                    outCode1 = computeRegionCode(knownXDestination, knownYDestination)
                }
            }
        }

        if (returnInitialLine) { return polyline }

        val newFirst: FloatPoint = FloatPoint(knownXOrigin, knownYOrigin)
        val newLast: FloatPoint = FloatPoint(knownXDestination, knownYDestination)
        // A clip that collapses to one point restores the original first position and
        // originalGoalLinePoint instead of leaving a zero-length segment.
        if (newFirst == newLast) {
            polyline.firstPositionUpdate(FloatPoint(initialOrigin.x, initialOrigin.y))
            polyline.lastPositionWithBackUpUpdate(FloatPoint(originalGoalLinePoint.x, originalGoalLinePoint.y), false)
        } else {
            polyline.firstPositionUpdate(newFirst)
            polyline.lastPositionWithBackUpUpdate(newLast, false)
        }
        return polyline
    }

    /**
     * Clip bounds, all 0 by default, which makes the box a single point at the origin.
     */
    var xMin: Float = 0f
    var yMin: Float = 0f
    var xMax: Float = 0f
    var yMax: Float = 0f
}
