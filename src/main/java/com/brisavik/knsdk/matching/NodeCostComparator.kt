/*
 * Orders PathNodes by cumulativeDist descending, so the farthest node sorts first.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.link.PathNode

class NodeCostComparator<T> : Comparator<PathNode> {
    override fun compare(a: PathNode, b: PathNode) = compareValues(b.cumulativeDist, a.cumulativeDist)
}
