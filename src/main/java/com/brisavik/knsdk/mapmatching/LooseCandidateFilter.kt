/*
 * Keeps candidates scoring above the threshold, or at least 998074 whatever the threshold.
 */
package com.brisavik.knsdk.mapmatching

class LooseCandidateFilter(val threshold:Double) : (MatchingCandidate) -> Boolean {
	override fun invoke(candidate: MatchingCandidate): Boolean {
		val score = candidate.score
		return score > threshold || score >= 998074
	}
}
