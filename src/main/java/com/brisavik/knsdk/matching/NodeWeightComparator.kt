package com.brisavik.knsdk.matching

import com.brisavik.knsdk.link.PathNode

internal class NodeWeightComparator<T> : Comparator<PathNode> {
    // Descending comparator: returns a positive value when a < b,
    // so nodes with the larger cumulative distance come first.
    override fun compare(t1: PathNode, t2: PathNode): Int {
        // Same ordering as NodeCostComparator2; swapping t1 and t2 here would make it ascending.
        return compareValues(t2.cumulativeDist, t1.cumulativeDist)
    }
}
