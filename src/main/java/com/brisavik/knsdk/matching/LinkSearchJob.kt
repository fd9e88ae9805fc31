/*
 * Finds a chain of links from one link to another and reports it, or an error, through the
 * optional callback. Three direct cases are settled at once: the same link, or one link's
 * containsLink reporting the other. Otherwise it runs a best-first search over a list kept sorted
 * by weighted cost. For each expanded link it loads the neighbourhood through the searcher's
 * loader and blocks on a semaphore until a ResultCallback answers. Paths are cut off by maxCost
 * unless maxCost is negative, and the search ends on a route, a load error, an empty queue or the
 * timeout.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.link.LinkGeometry
import com.brisavik.knsdk.link.LinkIndex
import com.brisavik.knsdk.link.SafetyRouteLink
import java.time.Duration
import java.time.Instant
import java.util.concurrent.Semaphore
import kotlin.jvm.internal.Ref

/**
 * A negative maxCost disables every cost limit, and timeoutMs is measured from startTime, so time
 * spent before execute counts too.
 */
internal class LinkSearchJob(
    private val fromLink: LinkGeometry,
    private val toLink: LinkGeometry,
    private val startCost: Int,
    private val linkCost: Int,
    private val maxCost: Int,
    private val searcher: RouteSearcher,
    private val startTime: Instant,
    private val timeoutMs: Long,
    private val callback: ((KNError?, RouteResult?) -> Unit)?
) {
    /**
     * Runs to the end in one call: the semaphore waits block the calling thread. The callback
     * fires once at the end, with both arguments null when no route fits the limits.
     */
    suspend fun execute() {
        var searchError: KNError? = null
        val result: RouteResult? = when {
            fromLink.linkId == toLink.linkId -> {
                // Start and end lie on one link, so the link's own length is taken off; for
                // example, startCost 300, linkCost 200 and totalDistance 400 give 100.
                val cost = startCost + linkCost - fromLink.totalDistance
                if (maxCost < 0 || cost <= maxCost) {
                    RouteResult(listOf(toLink), cost)
                } else {
                    null
                }
            }
            fromLink.containsLink(toLink.linkId) -> {
                // fromLink lists toLink, so the route is just the two links and the cost is the
                // two partial costs added.
                val cost = startCost + linkCost
                if (maxCost < 0 || cost <= maxCost) {
                    RouteResult(listOf(fromLink, toLink), cost)
                } else {
                    null
                }
            }
            toLink.containsLink(fromLink.linkId) -> {
                // Here the route runs toLink then fromLink, and the cost is what remains of each
                // link's totalDistance after startCost and linkCost; the result stores that cost
                // negated.
                val cost = (fromLink.totalDistance - startCost) + (toLink.totalDistance - linkCost)
                if (maxCost < 0 || cost <= maxCost) {
                    RouteResult(listOf(toLink, fromLink), -cost)
                } else {
                    null
                }
            }
            else -> {
                if (maxCost >= 0 && startCost + linkCost > maxCost) {
                    null
                } else {
                    // The start candidate has no parent, startCost as its distance from the start
                    // and zero search cost.
                    val startCandidate = RouteCandidate(null, fromLink, startCost, 0, 0)
                    val priorityQueue = mutableListOf(startCandidate)
                    // Links are keyed by id as a string, the form used for linkMap lookups. A link
                    // is marked when it is queued, not when it is expanded, so the first path to
                    // reach a link keeps it.
                    val visited = mutableSetOf(startCandidate.link.linkId.toString())
                    var routeResult: RouteResult? = null
                    
                    while (routeResult == null && priorityQueue.size > 0) {
                        val loader = searcher.loader
                        val targetLink = toLink
                        val currentCandidate = priorityQueue.first()
                        val endPoint = currentCandidate.link.polyline.points[currentCandidate.link.polyline.count - 1]
                        val errorRef = Ref.ObjectRef<KNError?>()
                        val linkRef = Ref.ObjectRef<LinkIndex?>()
                        // A fresh zero-permit semaphore per step, so the acquire below waits for
                        // exactly one release, from the listener or from the branch without a
                        // header.
                        val semaphore = Semaphore(0, true)
                        val listener = ResultCallback(errorRef, linkRef, semaphore)
                        val gridInfo = loader.header
                        if (gridInfo != null) {
                            // Key of the grid cell that holds the end point of the current link
                            val gridKey = endPoint.x / gridInfo.minLevel * gridInfo.lane + (endPoint.y / gridInfo.maxLevel)
                            loader.requestNetworkLink(gridKey, listener)
                        } else {
                            // Without grid data nothing is requested, and releasing here keeps the
                            // acquire from hanging. With both refs null, the candidate is dropped
                            // without expansion.
                            semaphore.release()
                        }
                        // Blocks until the link request has answered
                        semaphore.acquireUninterruptibly()
                        val fetchError = errorRef.element
                        val fetchedLink = linkRef.element
                        var nextResult: RouteResult? = null
                        var nextError: KNError? = null
                        
                        if (fetchError != null) {
                            nextError = fetchError
                        } else if (fetchedLink != null) {
                            var maxThreshold: Double
                            // Straight-line distance from the current link's end to the target's
                            // start; it is compared with candidateDistance to choose a weight
                            // tier.
                            val targetDistance = GeometryUtil.distanceOfNumbers(currentCandidate.link.endPoint.x, currentCandidate.link.endPoint.y, targetLink.startPoint.x, targetLink.startPoint.y).toInt()
                            val candidateDistance = currentCandidate.distFromStart
                            var decayFactor: Double
                            var weight1: Double
                            var penaltyWeight: Double
                            var kindSevenWeight: Double
                            
                            // Road kind weights depend on how far the search already is from both ends
                            if (targetDistance > 5000 && candidateDistance > 5000) {
                                decayFactor = 0.5
                                weight1 = 0.75
                                penaltyWeight = 2.0
                                kindSevenWeight = 4.0
                                maxThreshold = 8.0
                            } else if (targetDistance > 1000 && candidateDistance > 1000) {
                                decayFactor = 0.6
                                weight1 = 0.8
                                penaltyWeight = 1.5
                                kindSevenWeight = 3.0
                                maxThreshold = 6.0
                            } else {
                                weight1 = 0.8
                                penaltyWeight = 1.2
                                kindSevenWeight = 2.0
                                maxThreshold = 4.0
                                decayFactor = 0.7
                            }
                            
                            // Each neighbour is looked up in the fetched index; neighbours absent
                            // from linkMap, or a null linkMap, are skipped.
                            for (i in 0 until currentCandidate.link.connectedLinks.size) {
                                val connectedId = currentCandidate.link.connectedLinks[i].linkId.toString()
                                val connectedLink = fetchedLink.linkMap?.get(connectedId) as SafetyRouteLink?
                                if (connectedLink != null) {
                                    // Reaching the target ends the search after this step, but the
                                    // rest of this candidate's neighbours are still queued.
                                    if (connectedLink.linkId == targetLink.linkId) {
                                        val cost = candidateDistance + linkCost
                                        if (maxCost < 0 || cost <= maxCost) {
                                            val routePath = mutableListOf<LinkGeometry>(currentCandidate.link, connectedLink)
                                            // Walks the parent chain back to the start, prepending
                                            // each link. The route cost uses the unweighted
                                            // distance plus linkCost, not the search cost.
                                            var backtrackCandidate: RouteCandidate? = currentCandidate.parent
                                            while (backtrackCandidate != null) {
                                                routePath.add(0, backtrackCandidate.link)
                                                backtrackCandidate = backtrackCandidate.parent
                                            }
                                            nextResult = RouteResult(routePath, cost)
                                        }
                                    } else if (!visited.contains(connectedId)) {
                                        val nextDistFromStart = connectedLink.totalDistance + candidateDistance
                                        val nextDistToEnd = GeometryUtil.distanceOfNumbers(connectedLink.endPoint.x, connectedLink.endPoint.y, targetLink.startPoint.x, targetLink.startPoint.y).toInt()
                                        // Used only against maxCost: a neighbour is pruned when
                                        // its distance so far plus the straight-line rest already
                                        // exceeds the limit.
                                        val estimatedTotalCost = nextDistFromStart + nextDistToEnd + linkCost
                                        
                                        if (maxCost < 0 || estimatedTotalCost <= maxCost) {
                                            val roadType = connectedLink.kind.toInt()
                                            // Road kind sets the weight: kinds 0 and 1 use
                                            // decayFactor, with kind 0 also scaling the heuristic;
                                            // 2 to 4 use weight1, 5 and 6 use penaltyWeight, 7
                                            // uses kindSevenWeight, and higher kinds use
                                            // maxThreshold. For example, totalDistance 100 of kind
                                            // 3 in the near tier adds 80.
                                            val costFromStart = when {
                                                roadType < 2 -> {
                                                    val decayCost = currentCandidate.costFromStart + (connectedLink.totalDistance * decayFactor).toInt()
                                                    if (roadType == 0) {
                                                        Pair(decayCost, (nextDistToEnd * decayFactor).toInt())
                                                    } else {
                                                        Pair(decayCost, nextDistToEnd)
                                                    }
                                                }
                                                roadType < 5 -> {
                                                    Pair(currentCandidate.costFromStart + (connectedLink.totalDistance * weight1).toInt(), nextDistToEnd)
                                                }
                                                roadType < 7 -> {
                                                    Pair(currentCandidate.costFromStart + (connectedLink.totalDistance * penaltyWeight).toInt(), nextDistToEnd)
                                                }
                                                roadType == 7 -> {
                                                    Pair(currentCandidate.costFromStart + (connectedLink.totalDistance * kindSevenWeight).toInt(), nextDistToEnd)
                                                }
                                                else -> {
                                                    Pair(currentCandidate.costFromStart + (connectedLink.totalDistance * maxThreshold).toInt(), nextDistToEnd)
                                                }
                                            }
                                            
                                            // The ordering key is weighted cost plus heuristic,
                                            // while nextDistFromStart keeps the unweighted
                                            // distance for the final route cost.
                                            val totalCost = costFromStart.first + costFromStart.second
                                            visited.add(connectedId)
                                            val newCandidate = RouteCandidate(currentCandidate, connectedLink, nextDistFromStart, costFromStart.first, totalCost)
                                            
                                            // Binary search keeps the queue ordered by total cost
                                            var listLow = 0
                                            var listHigh = priorityQueue.size
                                            var mid = listHigh shr 1
                                            // Finds the first entry with a larger cost, so ties go
                                            // after existing entries; for example, costs [10, 20,
                                            // 20, 30] with totalCost 20 end at mid 3.
                                            while (listLow < listHigh) {
                                                if (totalCost < priorityQueue[mid].cost) {
                                                    listHigh = mid
                                                } else {
                                                    listLow = mid + 1
                                                }
                                                mid = (listLow + listHigh) shr 1
                                            }
                                            priorityQueue.add(mid, newCandidate)
                                        }
                                    }
                                }
                            }
                        }
                        // Removed by object rather than by index 0, since a cheaper neighbour may
                        // now sit at the front.
                        priorityQueue.remove(currentCandidate)
                        routeResult = nextResult
                        searchError = nextError
                        if (searchError != null) {
                            break
                        }
                        // Timeout is checked only after a step without a route, so a route found
                        // in the last step is still returned.
                        if (routeResult == null && Duration.between(startTime, Instant.now()).toMillis() > timeoutMs) {
                            searchError = error()
                            break
                        }
                    }
                    routeResult
                }
            }
        }
        callback?.invoke(searchError, result)
    }
}
