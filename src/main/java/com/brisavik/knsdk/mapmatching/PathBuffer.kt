/*
 * Keeps a short trail of recent points and derives a heading and a turn direction from it. Callers
 * append points with addPoint. trimPath then drops old points, a repeated last point and a jumped
 * middle point. updateHeading reads the trimmed list and sets heading and turnDirection, which
 * keep their values until the next update.
 */
package com.brisavik.knsdk.mapmatching

import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.PointProjector
import com.brisavik.knsdk.download2.GeometryUtil
import kotlin.math.atan2

class PathBuffer {
    var turnDirection = 0
    val points = mutableListOf<DoublePoint>()
    var heading = 0

    fun addPoint(aPoint: DoublePoint) {
        val x = aPoint.x
        val y = aPoint.y
        // Stores a new DoublePoint built from the coordinates rather than the caller's instance.
        points.add(DoublePoint(x, y))
    }

    fun trimPath() {
        val count = points.size

        if (count > 2) {
            val shead = points.last()
            // Finds the oldest point within 70 of the newest one and removes everything before it;
            // for example, if index 2 is the first in range, indices 0 and 1 are removed.
            for (i in 0 until count - 1) {
                val item = points[i]
                val distance = GeometryUtil.distanceOfNumbers(shead.x, shead.y, item.x, item.y)
                if (distance <= 70) {
                    repeat(i) {
                        points.removeAt(0)
                    }
                    break
                }
            }
        }

        val count2 = points.size
        if (count2 > 2) {
            val shead = points.last()
            val stail = points[count2 - 2]
            // Coordinates are compared after truncation to Int, so a newest point in the same
            // integer cell as the previous point is dropped as a duplicate.
            if (shead.x.toInt() == stail.x.toInt() && shead.y.toInt() == stail.y.toInt()) {
                points.removeAt(count2 - 1)
            }
        }

        val count3 = points.size
        if (count3 > 2) {
            val shead = points.last()
            val stail = points[count3 - 2]
            val stail_2 = points[count3 - 3]
            val diff = GeometryUtil.distanceOfNumbers(stail_2.x, stail_2.y, shead.x, shead.y)
            val helper = PointProjector()
            helper.computeProjection(stail.x, stail.y, stail_2.x, stail_2.y, shead.x, shead.y)
            // The middle of the last three points is removed when the projector's distance for it
            // exceeds the straight gap between its two neighbours.
            if (diff < helper.distance) {
                points.removeAt(count3 - 2)
                KNLog("====> 튄 점 제거됨")
            }
        }
    }

    fun updateHeading() {
        val count = points.size
        if (count > 1) {
            val head = points.first()
            val tail = points.last()
            var extreme = 0.0
            var extremeIndex = 0
            // Only interior points are checked, for the largest projector distance against the
            // first and last points.
            for (i in 1 until count - 1) {
                val helper = PointProjector()
                val item = points[i]
                helper.computeProjection(item.x, item.y, head.x, head.y, tail.x, tail.y)
                if (helper.distance > extreme) {
                    extreme = helper.distance
                    extremeIndex = i
                }
            }
            // If the bend exceeds 10, heading follows the last leg and turnDirection is the angle
            // difference between the two legs; otherwise heading runs from first to last point
            // with no turn. Because atan2 takes (dx, dy), the angle is measured from the y axis:
            // dx=1, dy=0 gives 90.
            if (extreme > 10) {
                val item = points[extremeIndex]
                heading = GeometryUtil.radiansToDegrees(atan2(tail.x - item.x, tail.y - item.y))
                val headingFromHead =
                    GeometryUtil.radiansToDegrees(atan2(item.x - head.x, item.y - head.y))
                val tailHeading = GeometryUtil.radiansToDegrees(atan2(tail.x - item.x, tail.y - item.y))
                turnDirection = GeometryUtil.angleDifference(headingFromHead, tailHeading)
            } else {
                heading =
                    GeometryUtil.radiansToDegrees(atan2(tail.x - head.x, tail.y - head.y))
                turnDirection = 0
            }
        }
    }
}
