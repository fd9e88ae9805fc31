/*
 * Records one GPS sample with its raw and matched fixes, their candidates, all candidates and the
 * link, and judges it together with the previous pair.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.knnetworklinkmanager.KNNetworkLinkMatchingSource
import com.brisavik.knsdk.link.LinkGeometry

/**
 * For both pairs, valid needs a visited origin candidate and no matched candidate. Network sources
 * need speed of at least 5 and cost of at least 998074. Other sources need 998470, and the
 * previous speed need only be 0 or more.
 */
class MatchingPair(
    val gpsOrigin: KNGPSData,
    val gpsMatched: KNGPSData,
    val originCandidate: MatchingCandidate?,
    val matchedCandidate: MatchingCandidate?,
    val candidates: List<MatchingCandidate>?,
    prev: MatchingPair?,
    val link: LinkGeometry?,
    val matchingSource: KNNetworkLinkMatchingSource,
    ) {
        // True when both this and the previous sample matched a visited candidate with a high cost score
        val valid: Boolean =
            if (matchingSource == KNNetworkLinkMatchingSource.KNNetworkLinkMatchingSource_Network) {
                (prev?.originCandidate != null &&
                        prev.gpsOrigin.speed >= 5 &&
                        prev.matchedCandidate == null &&
                        prev.originCandidate.cost >= 998074 &&
                        prev.originCandidate.visited &&
                        originCandidate != null &&
                        gpsOrigin.speed >= 5 &&
                        matchedCandidate == null &&
                        originCandidate.cost >= 998074 &&
                        originCandidate.visited)
            } else {
                (prev?.originCandidate != null &&
                        prev.gpsOrigin.speed >= 0 &&
                        prev.matchedCandidate == null &&
                        prev.originCandidate.cost >= 998470 &&
                        prev.originCandidate.visited &&
                        originCandidate != null &&
                        gpsOrigin.speed >= 5 &&
                        matchedCandidate == null &&
                        originCandidate.cost >= 998470 &&
                        originCandidate.visited)
            }

    fun hasCandidateForLink(linkId: Long): Boolean {
        candidates?.forEach { candidate ->
            val costGap = originCandidate!!.cost - (1000000 - originCandidate.cost) * 0.3
            // A candidate on linkId counts if its cost is at least 998074 or within 30% of the
            // origin's deficit; for example, origin 990000 gives a threshold of 987000.
            // originCandidate must be set whenever candidates is non-empty.
            if (candidate.link.linkId == linkId && (candidate.cost >= 998074 || candidate.cost > costGap)) {
                return true
            }
        }
        // Also reached when candidates is null.
        return false
    }

}
