/*
 * Mutable search state shared across matching steps. It holds a fixed loader and router, plus
 * candidates, start and end nodes with their costs, and a visited map keyed by string. reset
 * clears the candidates, endpoints, costs and visited map but leaves lastLink, updatedAt and
 * iteration untouched; clearLastLink clears lastLink alone.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.link.LinkGeometry
import java.util.Date

internal open class LinkSearchState(loader: LinkMeshCache, router: RouteSearcher) {
    val loader: LinkMeshCache
    val router: RouteSearcher
    val candidates = ArrayList<MatchingPair?>()

    var startNode: MatchingPair? = null
    var startCost: Double = 0.0

    var endNode: MatchingPair? = null
    var endCost: Double = 0.0

    var lastLink: LinkGeometry? = null
    var updatedAt: Date? = null
    var iteration: Int = 0

    val visited: LinkedHashMap<String, LinkGeometry> = LinkedHashMap()

    init {
        this.loader = loader
        this.router = router
    }

    fun reset() {
        candidates.clear()
        startNode = null
        startCost = 0.0
        endNode = null
        endCost = 0.0
        visited.clear()
    }

    fun clearLastLink() {
        lastLink = null
    }
}
