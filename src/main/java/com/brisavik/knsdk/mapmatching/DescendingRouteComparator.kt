/*
 * Orders matching candidates from highest to lowest score by swapping the operands.
 */
package com.brisavik.knsdk.mapmatching

class DescendingRouteComparator<T> : Comparator<MatchingCandidate> {
	override fun compare(a: MatchingCandidate, b: MatchingCandidate): Int {
		return compareValues(b.score, a.score)
	}
}
