/*
 * Models one directed link as an integer polyline plus the cumulative distance at each vertex, and
 * answers position queries along it. pointAtDistance and headingAt find the segment that holds a
 * distance by scanning polylineDist, then interpolate a point or return that segment's bearing.
 * projectDistance works the other way, snapping a point onto a nearby segment and returning its
 * distance from the start. The queries expect polylineDist to run alongside polyline.points
 * without decreasing, as RouteLinkParser builds it.
 */
package com.brisavik.knsdk.link

import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.common.util.PointProjector
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.download2.IntLine
import com.brisavik.knsdk.download2.IntPolygon
import com.brisavik.knsdk.safety.SafetyPoint
import kotlin.math.sqrt

/**
 * NamedLink passes only the first five arguments, so its linkDistances and extraLinks start null.
 */
open class LinkGeometry(
    val linkId: Long,
    val polyline: IntPolygon,
    val polylineDist: List<Int>,  // [N0, N0+N1, ..., totalDist], size = polyline.count
    val connectedLinks: List<ConnectedLinkInfo>,
    val bound : MBR,  // [(A,B),(C,D)] where A,B is mbr.min.x and mbr.min.y
    var linkDistances: MutableList<Int>? = null,
    var extraLinks: MutableList<SafetyPoint>? = null,
) {
    val startPoint: IntPoint
        get() = this.polyline.points[0]
    val endPoint: IntPoint
        get() = this.polyline.points[this.polyline.count - 1]

    // cumulative distance at the last vertex
    val totalDistance: Int
        get() = polylineDist[polyline.count - 1]

    /**
     * Clamps to the end point first and to the start point second, so on a zero-length link a
     * distance of 0 yields the end point. Example: points (0,0),(10,0),(10,10) with polylineDist
     * [0,10,20] and distance 15 pick segment 1, which is 5 units into a segment 10 long, so a
     * ratio of 0.5 gives (10,5).
     */
    fun pointAtDistance(distance: Int): DoublePoint {
        if (distance >= totalDistance) return DoublePoint(endPoint.x.toDouble(), endPoint.y.toDouble())
        if (distance <= 0) return DoublePoint(startPoint.x.toDouble(), startPoint.y.toDouble())
        val count = this.polyline.count

        // search for points
        var vertexId = count - 2
        // Takes the first interior vertex whose cumulative distance exceeds the target and steps
        // back one. When none does, vertexId keeps count - 2, which is the last segment. Vertex 0
        // needs no check because distance is already above 0.
        for (i in 1 until count - 1) {
            val distToVertex = this.polylineDist[i]
            if (distToVertex > distance) {
                vertexId = i - 1
                break
            }
        }
        val linkRemainDist = distance - this.polylineDist[vertexId]
        val points = this.polyline.points
        // check points
        val p0 = points[vertexId]
        val p1 = points[vertexId + 1]
        // get a/b ratio
        val dx = (p1.x - p0.x).toDouble()
        val dy = (p1.y - p0.y).toDouble()
        val mag = sqrt(dx * dx + dy * dy)
        val ratio = linkRemainDist / mag
        // calculate point
        val x = p0.x * (1 - ratio) + p1.x * ratio
        val y = p0.y * (1 - ratio) + p1.y * ratio
        val routeLine = IntLine(p0,p1)
        val proj = PointProjector()
        // The interpolated coordinates are truncated to Int and handed to PointProjector against
        // segment p0–p1; its projectedPoint is the result.
        proj.project(IntPoint(x.toInt(), y.toInt()), routeLine)
        return proj.projectedPoint
    }

    /**
     * Linear scan that matches on linkId only and ignores rgCode; an empty connectedLinks gives
     * false.
     */
    fun containsLink(linkId: Long): Boolean {
        val count = this.connectedLinks.size
        for (i in 0 until count) {
            val connectedLinkId = this.connectedLinks[i].linkId
            if (connectedLinkId == linkId) {
                return true
            }
        }
        return false
    }

    /**
     * Returns GeometryUtil.bearingDegrees of one segment: the first segment at or below 0, the
     * last at or beyond totalDistance, and otherwise the segment found by the same search as
     * pointAtDistance. This needs at least two points. A distance exactly on a vertex picks the
     * following segment, so 10 in [0,10,20] gives the bearing from vertex 1 to vertex 2.
     */
    fun headingAt(distance: Int): Int {
        if (distance >= this@LinkGeometry.totalDistance) {
            val points = this@LinkGeometry.polyline.points
            val count = this@LinkGeometry.polyline.count
            val point1 = points.get(count - 2)
            val point2 = points.get(count - 1)
            return GeometryUtil.bearingDegrees(point1, point2)
        } else {
            if (distance <= 0) {
                val points = this@LinkGeometry.polyline.points
                val point1 = points.get(0)
                val point2 = points.get(1)
                return GeometryUtil.bearingDegrees(point1, point2)
            } else {
                val count = this@LinkGeometry.polyline.count
                var vertexId = count - 2

                for (i in 1 until count - 1) {
                    val distToVertex = this@LinkGeometry.polylineDist[i]
                    if (distToVertex > distance) {
                        vertexId = i - 1
                        break
                    }
                }

                val points = this@LinkGeometry.polyline.points
                val point1 = points.get(vertexId)
                val point2 = points.get(vertexId + 1)
                return GeometryUtil.bearingDegrees(point1, point2)
            }
        }
    }


    /**
     * Returns the distance along the link to aPoint's projection on the best segment, capped at
     * totalDistance. It returns -1 when no segment qualifies or when the final projection reports
     * resultCode 0. A segment qualifies when its box, after inset(20,20), contains aPoint and its
     * projection distance passes the test below.
     */
    fun projectDistance(aPoint: IntPoint): Int {
        val projector = PointProjector()
        var minDistance = 0.0
        var lowestIndex = -1
        val count = this.polyline.count

        for(i in 0 until count - 1) {
            val tempLine = IntLine(this.polyline.points[0], this.polyline.points[0])
            var tempRect = MBR(IntPoint(), IntPoint())
            tempLine.start = this.polyline.points[i]
            tempLine.end = this.polyline.points[i + 1]

            tempRect.set(tempLine.start.x, tempLine.start.y, tempLine.end.x, tempLine.end.y)
            tempRect.inset(20,20)
            if (tempRect.containsPos(aPoint)) {
                projector.project(aPoint, tempLine)
                // the first candidate must lie within 20, later ones must be no farther than the best so far
                if ((lowestIndex == -1 && projector.distance < 20.0) || (lowestIndex != -1 && minDistance >= projector.distance)) {
                    // Because the later test uses >=, a tie replaces the earlier match, so the
                    // last of several equally close segments wins.
                    minDistance = projector.distance
                    lowestIndex = i
                }
            }
        }

        if (lowestIndex != -1) {
            // Projects again onto the chosen segment, because projector still holds the result for
            // the last segment tested rather than the best one.
            val lowestLine = IntLine(this.polyline.points[lowestIndex], this.polyline.points[lowestIndex + 1])
            val lowProjector = PointProjector()
            lowProjector.project(aPoint, lowestLine)
            if (lowProjector.resultCode == 0) {
                return -1
            } else {
                // Adds the cumulative distance at the segment's start vertex to the
                // intDistanceBetween length from that vertex to the truncated projected point; for
                // example, polylineDist[1] = 10 and a length of 4 give 14.
                var returnDist = this.polylineDist[lowestIndex] + GeometryUtil.intDistanceBetween(this.polyline.points[lowestIndex], IntPoint(lowProjector.projectedPoint.x.toInt(), lowProjector.projectedPoint.y.toInt())).toInt()
                if (returnDist >= this.totalDistance) {
                    returnDist = this.totalDistance
                }

                return returnDist
            }
        } else {
            return -1
        }
    }
}
