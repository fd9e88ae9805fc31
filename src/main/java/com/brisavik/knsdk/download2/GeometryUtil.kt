/*
 * Supplies point, distance, box and bearing helpers, plus three nearest-point searches over an
 * IntPolygon. Each search walks the polygon's segments, skips those whose bounding box misses a
 * box around the point (nearestPointInRange has no box), projects the point with a PointProjector,
 * and scores the segment as 1000000 minus quadratic costs of distance and, in
 * nearestPointWithHeading, of heading difference. The highest score above 0 wins. A
 * PolyMatchingResult then carries the projected point, the segment's start index and the truncated
 * distance. The searches share no state; each builds its own projector and reuses its own scratch
 * line.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.common.util.PointProjector
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Helpers shared by the polyline matching code. Bearings here are whole degrees 0..359, clockwise
 * from +y toward +x.
 */
object GeometryUtil {

    @JvmField
    val sineTable: IntArray = intArrayOf(
        0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265,
        282, 299, 316, 333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527,
        543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724,
        737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
        887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979,
        984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018,
        1020, 1022, 1023, 1023, 1024, 1024, 1024, 1023, 1023, 1022, 1020,
        1018, 1016, 1014, 1011, 1008, 1005, 1002, 998, 994, 989, 984, 979,
        974, 968, 962, 956, 949, 943, 935, 928,
        920, 912, 904, 896, 887, 878, 868, 859, 849, 839, 828, 818, 807,
        796, 784, 773, 761, 749, 737, 724, 711, 698, 685, 672, 658, 644, 630,
        616, 602, 587, 573, 558, 543, 527, 512, 496, 481, 465, 449, 433,
        416, 400, 384, 367, 350, 333, 316, 299, 282, 265, 248, 230, 213,
        195, 178, 160, 143, 125, 107, 89, 71, 54, 36, 18
    )

    /**
     * Truncates toward zero, so (-1.7, 2.9) becomes (-1, 2).
     */
    fun toIntPoint(aPos: DoublePoint): IntPoint {
        return IntPoint(aPos.x.toInt(), aPos.y.toInt())
    }

    /**
     * Returns a polygon whose count equals the array size; each point comes from IntPoint's
     * no-argument constructor.
     */
    fun createPolyline(count: Int): IntPolygon {
        val points = Array(count) { IntPoint() }
        return IntPolygon(count, points)
    }

    fun createIntPoint(x: Int, y: Int): IntPoint {
        return IntPoint(x, y)
    }

    /**
     * Compares coordinates, not identity, so two distinct objects at the same position count as
     * the same.
     */
    fun isSameIntPoint(aP1: IntPoint, aP2: IntPoint): Boolean {
        return aP1.x == aP2.x && aP1.y == aP2.y
    }

    fun zeroFloatPoint(): FloatPoint {
        return FloatPoint(0.0f, 0.0f)
    }

    /**
     * Plain Euclidean distance; for (0, 0) and (3, 4) it returns 5.0.
     */
    fun distanceBetween(aP1: DoublePoint, aP2: DoublePoint): Double {
        val dx = aP2.x - aP1.x
        val dy = aP2.y - aP1.y
        return sqrt(dx * dx + dy * dy)
    }

    /**
     * Routes through distanceOfNumbers, so the Int differences are taken in Double;
     * distanceOfIntPoints gives the same result.
     */
    fun intDistanceBetween(aP1: IntPoint, aP2: IntPoint): Double {
        return distanceOfNumbers(aP1.x, aP1.y, aP2.x, aP2.y)
    }

    fun distanceOfIntPoints(aP1: IntPoint, aP2: IntPoint): Double = distanceOfNumbers(aP1.x, aP1.y, aP2.x, aP2.y)

    /**
     * Takes one Int point and one Double point; both are widened to Double before subtracting.
     */
    fun distance(aP1: IntPoint, aP2: DoublePoint): Double = distanceOfNumbers(aP1.x, aP1.y, aP2.x, aP2.y)

    fun createDoublePoint(aX: Double, aY: Double): DoublePoint {
        return DoublePoint(aX, aY)
    }

    /**
     * Uses exact Double equality, so points that differ only by rounding error do not count as the
     * same.
     */
    fun isSameDoublePoint(aP1: DoublePoint, aP2: DoublePoint): Boolean {
        return aP1.x == aP2.x && aP1.y == aP2.y
    }

    /**
     * Treats both axes as closed intervals, so boxes that only touch count: x ranges 0..10 and
     * 10..20 give max 10 ≤ min 10, which is true. Each box needs min ≤ max on each axis for this
     * to hold.
     */
    fun intersects(aMbr1: MBR, aMbr2: MBR): Boolean {
        return max(aMbr1.min.x, aMbr2.min.x) <= min(aMbr1.max.x, aMbr2.max.x) &&
                max(aMbr1.min.y, aMbr2.min.y) <= min(aMbr1.max.y, aMbr2.max.y)
    }

    /**
     * Inclusive on all four edges, so a point on the border counts as inside.
     */
    fun containsIntPoint(aMbr: MBR, aP: IntPoint): Boolean {
        return aP.x >= aMbr.min.x && aP.x <= aMbr.max.x &&
                aP.y >= aMbr.min.y && aP.y <= aMbr.max.y
    }

    fun contains(aMbr: MBR, aP: IntPoint) = containsIntPoint(aMbr, aP)

    fun bearingDegrees(aSp: IntPoint, aEp: IntPoint): Int {
        // Arguments are (dx, dy), not (dy, dx), so 0 points along +y and 90 along +x. For example,
        // a step of (1, 0) gives 90.
        val rad = atan2((aEp.x - aSp.x).toDouble(), (aEp.y - aSp.y).toDouble())
        return radiansToDegrees(rad)
    }

    /**
     * Same inclusive test as containsIntPoint, but the point comes first and the box second.
     */
    fun containsFloatPoint(aP: FloatPoint, aMbr: MBR): Boolean {
        return aP.x >= aMbr.min.x && aP.x <= aMbr.max.x &&
                aP.y >= aMbr.min.y && aP.y <= aMbr.max.y
    }

    /**
     * For inputs 0..359 the difference is folded into 0..359 first. For example, 350 → 10 gives 20
     * degrees, about 0.94. Because cos is even, the result equals cos of the signed difference.
     */
    fun cosOfAngleDifference(aFrom: Int, aTo: Int): Double {
        val diff = aTo - aFrom
        val degrees = if (diff < 0) diff + 360 else diff
        return cos(degrees.toDouble() / 180 * Math.PI)
    }

    /**
     * Converting to Double before subtracting keeps large Int coordinates from overflowing.
     */
    fun distanceOfNumbers(aX1: Number, aY1: Number, aX2: Number, aY2: Number): Double {
        val dx = aX2.toDouble() - aX1.toDouble()
        val dy = aY2.toDouble() - aY1.toDouble()
        return sqrt(dx * dx + dy * dy)
    }

    fun nearestPointOnPolyline(aPos: IntPoint, aPoly: IntPolygon): PolyMatchingResult {
        // lNearPos starts at aPos, but it is only returned after a match.
        val lNearPos = DoublePoint(aPos.x.toDouble(), aPos.y.toDouble())
        // Int.MAX_VALUE marks "no segment matched" and is returned as the error when none does.
        var minimumError = Int.MAX_VALUE
        var lLineIndex = -1
        var lPriority = 0
        // line and lineMbr are scratch objects reused for every segment.
        val line = IntLine(IntPoint(0, 0), IntPoint(0, 0))
        val lineMbr = MBR(IntPoint(0, 0), IntPoint(0, 0))
        // Only segments whose bounding box overlaps a ±50 box around the point are projected.
        val posMbr = MBR(IntPoint(aPos.x - 50, aPos.y - 50), IntPoint(aPos.x + 50, aPos.y + 50))
        val projector = PointProjector()
        // A polyline with count points has count - 1 segments. With count ≤ 1 nothing is scanned
        // and the fallback result is returned.
        val nCount = aPoly.count - 1
        var idx = 0
        while (idx < nCount) {
            // The endpoints are rebuilt as new IntPoints on each pass.
            line.start = IntPoint(aPoly.points[idx].x, aPoly.points[idx].y)
            line.end = IntPoint(aPoly.points[idx + 1].x, aPoly.points[idx + 1].y)
            lineMbr.set(line.start.x, line.start.y, line.end.x, line.end.y)
            // A segment whose box misses the ±50 box is never projected, even when it is the only
            // segment.
            if (intersects(posMbr, lineMbr)) {
                projector.project(aPos, line)
                // toInt truncates, so distances from 3.0 to 3.99 all score as 3.
                val lDistance = projector.distance.toInt()
                // Priority falls quadratically with distance. For distance 3: offset 30, 30 +
                // 31*30/2 = 495, priority 999505. From distance 142 on, the priority is negative,
                // so it never beats the initial 0.
                val distanceOffset = min(lDistance * 10, 45000)
                // Heading plays no part here, so the angle terms add 0.
                val angleOffset = 0
                val lNewPriority = 1000000 - (
                    distanceOffset + (distanceOffset + 1) * distanceOffset / 2 +
                    angleOffset + (angleOffset + 1) * angleOffset / 2
                )
                // The comparison is strict, so the first segment wins ties.
                if (lPriority < lNewPriority) {
                    lPriority = lNewPriority
                    // lNearPos is updated in place and only read after the loop.
                    lNearPos.x = projector.projection.x
                    lNearPos.y = projector.projection.y
                    minimumError = lDistance
                    lLineIndex = idx
                }
            }
            idx++
        }

        if (lLineIndex >= 0) {
            return PolyMatchingResult(lNearPos, lLineIndex, minimumError)
        }
        // The input point itself is returned, with index 0.
        return PolyMatchingResult(DoublePoint(aPos.x.toDouble(), aPos.y.toDouble()), 0, Int.MAX_VALUE)
    }

    /**
     * Scores segments aStartIndex..aEndIndex-1 by distance alone; an empty range (aStartIndex ≥
     * aEndIndex) goes straight to the fallback.
     */
    fun nearestPointInRange(aPos: IntPoint, aPoly: IntPolygon, aStartIndex: Int, aEndIndex: Int): PolyMatchingResult {
        val lNearPos = DoublePoint(aPos.x.toDouble(), aPos.y.toDouble())
        var minimumError = Int.MAX_VALUE
        var lLineIndex = -1
        // A score must exceed this 0 to count, so a segment 142 or more units away never matches,
        // even without a box filter.
        var lPriority = 0
        val line = IntLine(IntPoint(0, 0), IntPoint(0, 0))
        val projector = PointProjector()
        // aEndIndex is exclusive for segment starts, but points[aEndIndex] is read, so it must be
        // ≤ count - 1. There is no bounding-box filter here.
        for (i in aStartIndex until aEndIndex) {
            // Unlike the other searches, the polygon's own points are assigned to line instead of
            // being rebuilt as new IntPoints.
            line.start = aPoly.points[i]
            line.end = aPoly.points[i + 1]
            projector.project(aPos, line)
            val lDistance = projector.distance.toInt()
            val distanceOffset = min(lDistance * 10, 45000)
            val angleOffset = 0
            val lNewPriority = 1000000 - (
                distanceOffset + (distanceOffset + 1) * distanceOffset / 2 +
                angleOffset + (angleOffset + 1) * angleOffset / 2
            )
            if (lPriority < lNewPriority) {
                lPriority = lNewPriority
                lNearPos.x = projector.projection.x
                lNearPos.y = projector.projection.y
                minimumError = lDistance
                lLineIndex = i
            }
        }
        if (lLineIndex >= 0) {
            return PolyMatchingResult(lNearPos, lLineIndex, minimumError)
        }
        // When nothing matches, the index is aStartIndex rather than 0.
        return PolyMatchingResult(DoublePoint(aPos.x.toDouble(), aPos.y.toDouble()), aStartIndex, Int.MAX_VALUE)
    }

    /**
     * Like nearestPointOnPolyline, but it takes a Double position, uses a ±500 box, and adds a
     * cost for how far each segment's bearing turns from aHeading.
     */
    fun nearestPointWithHeading(aPos: DoublePoint, aHeading: Int, aPoly: IntPolygon): PolyMatchingResult {
        // aPos keeps its fraction here; only the box corners are truncated.
        val lNearPos = DoublePoint(aPos.x, aPos.y)
        var minimumError = Int.MAX_VALUE
        var lLineIndex = -1
        var lPriority = 0
        val line = IntLine(IntPoint(0, 0), IntPoint(0, 0))
        val lineMbr = MBR(IntPoint(0, 0), IntPoint(0, 0))
        // The box is ±500, and its corners are truncated toward zero.
        val posMbr = MBR(IntPoint((aPos.x - 500.0).toInt(), (aPos.y - 500.0).toInt()),
                         IntPoint((aPos.x + 500.0).toInt(), (aPos.y + 500.0).toInt()))
        val projector = PointProjector()
        val nCount = aPoly.count - 1
        var idx = 0
        while (idx < nCount) {
            line.start = IntPoint(aPoly.points[idx].x, aPoly.points[idx].y)
            line.end = IntPoint(aPoly.points[idx + 1].x, aPoly.points[idx + 1].y)
            lineMbr.set(line.start.x, line.start.y, line.end.x, line.end.y)
            if (intersects(posMbr, lineMbr)) {
                // A negative heading means no heading, so only distance counts.
                val headingOffset = if (aHeading >= 0) {
                    // The bearing runs from a segment's start to its end, so direction matters:
                    // heading 0 against a segment running toward -y (bearing 180) costs the full
                    // 180.
                    val diff = angleDifference(aHeading, bearingDegrees(line.start, line.end))
                    abs(diff)
                } else 0
                projector.project(aPos, line)
                val lDistance = projector.distance.toInt()
                // For headings in 0..359, the difference is at most 180, so the 45000 cap does not
                // apply. An offset of 180 costs 180 + 181*90 = 16470.
                val angleOffset = min(headingOffset, 45000)
                val distanceOffset = min(lDistance * 10, 45000)
                // Worked case: a segment 1 unit away but 90 degrees off scores 1000000 - 65 - 4185
                // = 995750. An aligned segment 9 units away scores 1000000 - 4185 = 995815 and
                // wins.
                val lNewPriority = 1000000 - (
                    distanceOffset + (distanceOffset + 1) * distanceOffset / 2 +
                    angleOffset + (angleOffset + 1) * angleOffset / 2
                )
                if (lPriority < lNewPriority) {
                    lPriority = lNewPriority
                    lNearPos.x = projector.projection.x
                    lNearPos.y = projector.projection.y
                    minimumError = lDistance
                    lLineIndex = idx
                }
            }
            idx++
        }
        if (lLineIndex >= 0) {
            return PolyMatchingResult(lNearPos, lLineIndex, minimumError)
        }
        // With no match, the caller's own aPos object is returned with index 0 and error
        // Int.MAX_VALUE.
        return PolyMatchingResult(aPos, 0, Int.MAX_VALUE)
    }

    /**
     * Same computation as bearingDegrees: a step of (0, -1) gives 180, and a step of (-1, 0) gives
     * 270.
     */
    fun bearingIndex(aSp: IntPoint, aEp: IntPoint): Int {
        val rad = atan2((aEp.x - aSp.x).toDouble(), (aEp.y - aSp.y).toDouble())
        return radiansToDegrees(rad)
    }

    /**
     * The input is ARGB, and the result is ordered [r, g, b, a] in 0..1. For example, 0x80FF0000
     * gives [1, 0, 0, ~0.502].
     */
    fun argbToFloats(aArgb: Int): FloatArray {
        // The 0xFF mask matters for alpha. 0x80FF0000 is a negative Int and shr keeps the sign, so
        // shifting gives 0xFFFFFF80; masking turns that back into 128.
        return floatArrayOf(
            ((aArgb shr 16) and 0xFF) / 255.0f,
            ((aArgb shr 8) and 0xFF) / 255.0f,
            (aArgb and 0xFF) / 255.0f,
            ((aArgb shr 24) and 0xFF) / 255.0f
        )
    }

    fun radiansToDegrees(aRadians: Double): Int {
        // toInt truncates toward zero. Then -90.7 becomes -90, then 270. For atan2 input, the
        // result is 0..359.
        val deg = (aRadians * 180 / Math.PI).toInt()
        return if (deg < 0) deg + 360 else deg
    }

    /**
     * This is the signed shortest turn from aFrom to aTo, in -180..180 for inputs 0..359. 350 → 10
     * gives 20, and 10 → 350 gives -20.
     */
    fun angleDifference(aFrom: Int, aTo: Int): Int {
        var diff = aTo - aFrom
        // A difference above 180 returns diff - 360, and one below -180 gets 360 added.
        if (diff > 180) {
            diff = 360 - diff
            return -diff
        } else {
            if (diff < -180) {
                diff += 360
            }
            return diff
        }
    }

}
