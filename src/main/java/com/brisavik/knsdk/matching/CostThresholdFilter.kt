/*
 * Accepts a candidate whose integer cost exceeds the threshold or reaches a fixed cutoff.
 */
package com.brisavik.knsdk.matching

internal class CostThresholdFilter(private val threshold: Double) :
    Function1<MatchingCandidate, Boolean> {
    override fun invoke(candidate: MatchingCandidate): Boolean {
        val cost: Int = candidate.cost
        return cost > threshold || cost >= 998470
    }
}
