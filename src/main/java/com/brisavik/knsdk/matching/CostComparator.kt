package com.brisavik.knsdk.matching

internal class CostComparator<T> : Comparator<MatchingCandidate> {
    // Descending comparator: candidates with the higher cost come first.
    override fun compare(t1: MatchingCandidate, t2: MatchingCandidate): Int {
        // Swapped arguments give descending order; equal costs compare as 0.
        return compareValues(t2.cost, t1.cost)
    }
}
