/*
 * Ties one LinkMeshCache to a route searcher, a route-free matcher and a tree builder that all
 * share it. UpdateTask runs a fix through tracker into result, and applyMatchingResult turns a
 * given pair into the link tree and guides held in matchState. configureWith reopens the shared
 * loader.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.config.ConfigurationStore
import com.brisavik.knsdk.link.PathNode
import com.brisavik.knsdk.link.SafetyRouteLink
import kotlin.concurrent.withLock

/**
 * The network link manager: it loads the network link mesh, matches each GPS fix on it without a
 * route (tracker), keeps the last match in result, and builds from it the tree of links ahead
 * with their safety items (matchState), which safety guidance reads.
 */
class LocationMatcher internal constructor(
    networkPath: String?,
    networkCode: Int?,
    indoorPath: String?,
    indoorCode: Int?,
    cacheMode: Int
) {
    internal val loader = LinkMeshCache(networkPath, networkCode, indoorPath, indoorCode, cacheMode)
    internal val roadCache: LinkMeshCache? get() = loader
    internal var candidateFinder: RouteSearcher? = RouteSearcher(loader)
    /**
     * The !! holds because properties start in declaration order and candidateFinder is set just
     * above; moving tracker above it would throw.
     */
    internal var tracker: MapMatcher? = MapMatcher(loader, candidateFinder!!)
    internal val matchState = RouteTreeBuilder(loader)
    /**
     * Stays null until a fix is matched; a later failed match keeps the last one.
     */
    internal var result: MatchingPair? = null

    /**
     * For a configuration loaded again: the link sources stay as this manager was made with them,
     * and the link database is opened again.
     */
    fun configureWith(config: ConfigurationStore, completion: (KNError?) -> Unit) =
        loader.open(KNSDK.appContext, NetworkLinkLoadListener(completion))

    /**
     * Roots the link tree at the matched link (anew when the link changes), grows it, and
     * collects the safety items on the path ahead into matchState.guides.
     */
    internal fun applyMatchingResult(aPair: MatchingPair) {
        // Without a SafetyRouteLink in the pair or in its origin candidate, the call returns and
        // matchState stays as it was.
        val link = (aPair.link ?: aPair.originCandidate?.link) as? SafetyRouteLink ?: return
        // Every matchState field below is written while this one lock is held.
        matchState.lock.withLock {
            matchState.tree = aPair
            matchState.cursor = aPair.originCandidate
            // A matching link id keeps the tree grown so far; a new link, or no start node yet,
            // restarts it from a fresh root.
            if (matchState.startNode?.link?.linkId != link.linkId) {
                val root = PathNode(null, link, 0.0, 0.0, 0.0, link.totalDistance.toDouble())
                matchState.startNode = root
                matchState.safetyNodes = listOf(root)
                matchState.window.clear()
            }
            matchState.refreshSafetyNodes()
            RouteTreeBuilder.buildGuides(matchState)
            val path = matchState.buildPath()
            matchState.endNode = path.lastOrNull()
            matchState.collectStraightSegments(matchState.endNode)
            // Nodes without groups add nothing, so a path where no node has groups leaves guides
            // empty.
            matchState.guides = path.flatMap { it.groups ?: emptyList() }
        }
    }

    /**
     * Matches one fix on the network links and keeps the match as the manager's result.
     */
    internal class UpdateTask(private val manager: LocationMatcher, private val gpsData: KNGPSData) : () -> Unit {
        override fun invoke() {
            manager.result = manager.tracker?.matchPosition(gpsData) ?: return
        }
    }
}
