/*
 * Wraps the point list of one polygon ring, flagged as outer or hole, and reports or sets its
 * winding. Assigning an orientation reverses the list in place when the current winding differs,
 * so a list shared with other objects changes for them too.
 */
package com.brisavik.knsdk.map.uicustomsupport.utils

import com.brisavik.knsdk.common.util.FloatPoint
import kotlin.math.atan2

class KNPolygonForTriangulation(list : MutableList<FloatPoint> = ArrayList(), isHole:Boolean = false) {

    enum class KNOrientation(var value : Int) {
        KNOrientationCW(0),
        KNOrientationCCW(1)
    }
    /**
     * Shares the other polygon's point list rather than copying it.
     */
    constructor(poly:KNPolygonForTriangulation) : this(poly.points, poly.hole)

    var points: MutableList<FloatPoint> = list
    var hole: Boolean = isHole

    var orientation : KNOrientation
        get() {
            var center = FloatPoint(0f, 0f)
            for (point in points) {
                center.x += point.x
                center.y += point.y
            }
            center.x /= points.size.toFloat()
            center.y /= points.size.toFloat()

            val vtxCount = points.size
            var orientation = 0f

            for (i in 0..(vtxCount - 1)) {
                var sideV1 = points[i] - center
                var sideV2 = points[if ((i + 1) == points.size) 0 else i + 1] - center

                // Angles are measured from the vertex average. A step across the plus/minus pi
                // seam appears as a jump beyond pi, which is positive for a clockwise ring and
                // negative for a counterclockwise one.
                var addA = atan2(sideV2.y, sideV2.x) - atan2(sideV1.y, sideV1.x)
                // Only angles past +-pi contribute
                if (addA > 3.1415927f) orientation += addA - 3.1415927f
                else if (addA <= -3.1415927f) orientation += addA + 3.1415927f
            }

            // A zero sum reports counterclockwise.
            if (orientation > 0) {
                return KNOrientation.KNOrientationCW
            }
            return KNOrientation.KNOrientationCCW
        }
        set(value) {
            if (orientation != value) {
                val size = points.size
                for (i in 0..(size/2-1)) {
                    val j = size-i-1
                    val tmp = points[i]
                    points[i] = points[j]
                    points[j] = tmp
                }
            }
        }

    fun valid() : Boolean {
        return points.size >= 3;
    }
}
