package com.brisavik.knsdk.matching

import com.brisavik.knsdk.link.PathNode

/**
 * Only cumulativeDist is compared, so other PathNode fields never affect ordering.
 */
internal class NodeCostComparator2<T> : Comparator<PathNode> {
    // Descending comparator: nodes with the larger cumulative distance come first.
    override fun compare(t1: PathNode, t2: PathNode): Int {
        // Arguments are swapped on purpose; restoring t1, t2 order would sort ascending.
        return compareValues(t2.cumulativeDist, t1.cumulativeDist)
    }
}
