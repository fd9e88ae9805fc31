/*
 * Keeps candidates scoring above the threshold, or at least 998470, matchPosition's Trusted
 * cutoff.
 */
package com.brisavik.knsdk.mapmatching

class StrictCandidateFilter(val threshold:Double) : (MatchingCandidate) -> Boolean {
	override fun invoke(candidate: MatchingCandidate): Boolean {
		val score = candidate.score
		return score > threshold || score >= 998470
	}
}
