/*
 * Scores one possible match of a position onto a link. The cost starts near 1000000 and drops by
 * penalties that grow with the orientation and approach gaps, and non-network sources weight the
 * approach more. A negative angleGap skips the orientation penalty but starts from a lower base.
 * cost and visited are mutable and left out of equals and hashCode, so changing them keeps the
 * candidate's place in hashed collections.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.common.knnetworklinkmanager.KNNetworkLinkMatchingSource
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.hash.IntHashes
import com.brisavik.knsdk.link.LinkGeometry
import kotlin.math.max
import kotlin.math.min

class MatchingCandidate(
    val link: LinkGeometry,
    val idx: Int,
    val pos: DoublePoint,
    val angle: Int,
    val section: Int,
    val distFromS: Int,
    val angleGap: Int,
    val approachGap: Int,
    val matchingSource: KNNetworkLinkMatchingSource
) {

    companion object {
        const val WEIGHT_ORIENTATION: Int = 1
        const val WEIGHT_APPROACH: Int = 4
        const val WEIGHT_ORIENTATION_FOR_GPS: Int = 1
        const val WEIGHT_APPROACH_FOR_GPS: Int = 6

        /**
         * Penalty is ten times gap plus the triangular number of gap, with gap capped at 45000 so
         * (gap + 1) * gap stays within Int. For example, weight 4 and angleGap 10 give gap 40 and
         * 400 + 820 = 1220.
         */
        fun calcPenalty(weight: Int, angleGap: Int): Int {
            val gap = min(weight * angleGap, 45000)
            return 10 * gap + (((gap + 1) * gap) shr 1)
        }
    }

    var cost: Int
    var visited: Boolean = false

    init {
        cost = if (matchingSource == KNNetworkLinkMatchingSource.KNNetworkLinkMatchingSource_Network) {
            if (angleGap >= 0) {
                max(0, 1000000 - calcPenalty(WEIGHT_ORIENTATION, angleGap) - calcPenalty(WEIGHT_APPROACH, approachGap))
            } else {
                // Base 998074 is 1926 below the full score, and the result is clamped at 0 like
                // the other branches.
                max(0, 998074 - calcPenalty(WEIGHT_APPROACH, approachGap))
            }
        } else {
            if (angleGap >= 0) {
                max(0, 1000000 - calcPenalty(WEIGHT_ORIENTATION_FOR_GPS, angleGap) - calcPenalty(WEIGHT_APPROACH_FOR_GPS, approachGap))
            } else {
                max(0, 998074 - calcPenalty(WEIGHT_APPROACH_FOR_GPS, approachGap))
            }
        }
    }

    /**
     * With non-negative gaps, init yields at most 1000000, so this fixed value sits above every
     * such score.
     */
    fun markUnreachable() {
        cost = 1000001
    }

    override fun hashCode(): Int {
        var result = link.hashCode() * 31
        result = IntHashes.hashCombine(idx, result, 31)
        result = (pos.hashCode() + result) * 31
        result = IntHashes.hashCombine(angle, result, 31)
        result = IntHashes.hashCombine(section, result, 31)
        result = IntHashes.hashCombine(distFromS, result, 31)
        result = IntHashes.hashCombine(angleGap, result, 31)
        result = IntHashes.hashCombine(approachGap, result, 31)
        return matchingSource.hashCode() + result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MatchingCandidate) return false

        if (link != other.link) return false
        if (idx != other.idx) return false
        if (pos != other.pos) return false
        if (angle != other.angle) return false
        if (section != other.section) return false
        if (distFromS != other.distFromS) return false
        if (angleGap != other.angleGap) return false
        if (approachGap != other.approachGap) return false
        
        return matchingSource == other.matchingSource
    }

    override fun toString(): String {
        return "KNNetworkLinkMatching_Candidate(link=$link, idx=$idx, pos=$pos, angle=$angle, section=$section, " +
               "distFromS=$distFromS, angleGap=$angleGap, approachGap=$approachGap, matchingSource=$matchingSource)"
    }
}
