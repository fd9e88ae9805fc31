/*
 * Holds one possible position of a GPS fix on a route: its point index, geometry and gap measures,
 * plus a score computed once at construction from the angle and approach gaps. Smaller gaps give
 * higher scores. locateOnRoute later fills the route distance and guide section lazily, and
 * equality covers only the constructor values.
 */
package com.brisavik.knsdk.mapmatching

import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteSource

class MatchingCandidate(var idx: Int, val pos: DoublePoint, val angle: Int,
                        val section: Int, var distFromS: Int, val angleGap: Int,
                        val distGap: Int, val approachGap: Int, val routeSource: KNRouteSource) {

    private val kNMapMatching_WeightAngle: Int = 1
    private val kNMapMatching_WeightInwardAngle: Int = 4
    private val kNMapMatching_WeightPenalty: Int = 6

    companion object {
        /**
         * Grows with the square of the weighted gap, capped at 45000 so the result stays within
         * Int; for example, gap 10 with weight 1 gives 10*10 + 11*10/2 = 155.
         */
        fun computeGapCost(i: Int, aWeight: Int): Int {
            val min: Int = Math.min(i * aWeight, 45000)
            return min * 10 + ((min + 1) * min shr 1)
        }
    }

    /**
     * Set in init and floored at 0.
     */
    var score: Int = -1
    /**
     * -1 marks routeDist and sectionIndex as not yet resolved by locateOnRoute.
     */
    var routeDist: Int = -1
    var sectionIndex: Int = -1

    init {
        // Network routes weigh the approach gap by 4, other sources by 6. A negative angleGap
        // drops the angle term and starts from the lower fixed base instead. For example, a
        // network route with angleGap 10 and approachGap 5 scores 1000000 - 155 - 410 = 999435.
        if (routeSource == KNRouteSource.KNRouteSource_Network) {
            if (angleGap >= 0) {
                this.score = Math.max(0, 1000000 - computeGapCost(angleGap, kNMapMatching_WeightAngle) - computeGapCost(approachGap, kNMapMatching_WeightInwardAngle))
            } else {
                this.score = Math.max(0, 998074 - computeGapCost(approachGap, kNMapMatching_WeightInwardAngle))
            }
        } else if (angleGap >= 0) {
            this.score = Math.max(0, 1000000 - computeGapCost(angleGap, kNMapMatching_WeightAngle) - computeGapCost(approachGap, kNMapMatching_WeightPenalty))
        } else {
            this.score = Math.max(0, 998074 - computeGapCost(approachGap, kNMapMatching_WeightPenalty))
        }
    }

    // Resolves route distance and guide section for this candidate once.
    fun locateOnRoute(aRoute: KNRoute) {
        // Runs only while routeDist is still negative, so repeated calls do nothing.
        if (routeDist < 0) {
            routeDist = aRoute.distAt(idx)
            val pointIdx: Int = idx
            // The section is the first guide from index 1 whose link cost exceeds the point index,
            // else the last guide index, or 0 without guides; for example, costs [0, 5, 12] and
            // idx 7 give 2.
            var length: Int = if (aRoute.guides != null) aRoute.guides!!.size - 1 else 0
            if (aRoute.guides != null) {
                val size: Int = aRoute.guides!!.size
                for (guideIdx: Int in 1..<size) {
                    if (pointIdx < aRoute.guides!![guideIdx].link.cost) {
                        length = guideIdx
                        break
                    }
                }
            }
            sectionIndex = length
        }
    }

    /**
     * Compares only the constructor properties and ignores score, routeDist and sectionIndex.
     * Since idx and distFromS are mutable, a candidate must not change them while it is held in a
     * hashed collection.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MatchingCandidate) return false

        if (idx != other.idx) return false
        if (pos != other.pos) return false
        if (angle != other.angle) return false
        if (section != other.section) return false
        if (distFromS != other.distFromS) return false
        if (angleGap != other.angleGap) return false
        if (distGap != other.distGap) return false
        if (approachGap != other.approachGap) return false
        if (routeSource != other.routeSource) return false

        return true
    }

    /**
     * Covers the same properties as equals, so the two stay consistent.
     */
    override fun hashCode(): Int {
        var result = idx.hashCode()
        result = 31 * result + pos.hashCode()
        result = 31 * result + angle.hashCode()
        result = 31 * result + section.hashCode()
        result = 31 * result + distFromS.hashCode()
        result = 31 * result + angleGap.hashCode()
        result = 31 * result + distGap.hashCode()
        result = 31 * result + approachGap.hashCode()
        result = 31 * result + routeSource.hashCode()
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder("KNMapMatching_Candidate(")
        sb.append("idx=").append(idx).append(", ")
        sb.append("pos=").append(pos).append(", ")
        sb.append("angle=").append(angle).append(", ")
        sb.append("section=").append(section).append(", ")
        sb.append("distFromS=").append(distFromS).append(", ")
        sb.append("angleGap=").append(angleGap).append(", ")
        sb.append("distGap=").append(distGap).append(", ")
        sb.append("approachGap=").append(approachGap).append(", ")
        sb.append("routeSource=").append(routeSource).append(')')
        return sb.toString()
    }

}
