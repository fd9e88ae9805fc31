/*
 * Returns true for a candidate whose cost is above the threshold or at least 994629, so it works
 * as a plain predicate.
 */
package com.brisavik.knsdk.matching

internal class CandidateScoreFilter(val threshold: Double) : (MatchingCandidate) -> Boolean {

    override fun invoke(candidate: MatchingCandidate): Boolean {
        return candidate.cost.let { cost ->
            cost > threshold || cost >= 994629
        }
    }
}
