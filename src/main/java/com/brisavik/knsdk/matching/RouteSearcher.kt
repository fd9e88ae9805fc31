/*
 * Finds routes between road links with a best-first search held to a distance budget. isReachable
 * only answers whether the target fits within maxCost, calling expandFrontier one expansion at a
 * time over a prebuilt link map. findRoute runs its own expansion loop over meshes from the
 * LinkMeshCache and rebuilds the link path through each candidate's parent chain. Both first
 * settle, by arithmetic alone, the cases where the two links are the same or one contains the
 * other. searchRouteAsync hands the search to a LinkSearchJob on a background coroutine.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.link.LinkGeometry
import com.brisavik.knsdk.link.LinkIdFormat
import com.brisavik.knsdk.link.NamedLink
import com.brisavik.knsdk.link.SafetyRouteLink
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RouteSearcher(val loader: LinkMeshCache) {

    companion object {
        /**
         * Expands the cheapest candidate, the frontier head, by one step and reports whether one
         * of its connected links is toLink within maxCost. The frontier must be non-empty and
         * sorted by ascending cost. Each accepted neighbour is marked visited and inserted in cost
         * order, and the head is removed at the end. Neighbours missing from links are skipped, so
         * the search never leaves the supplied map.
         */
        @JvmStatic
        fun expandFrontier(frontier: MutableList<RouteCandidate>, toLink: LinkGeometry, toCost: Int, maxCost: Int, visited: MutableSet<String>, links: LinkedHashMap<String, LinkGeometry>): Boolean {
            val first = frontier.first()
            val dist = first.distFromStart
            var reached = false

            for (idx in first.link.connectedLinks.indices) {
                val id = first.link.connectedLinks[idx].linkId
                val link = links[id.toString()] ?: continue

                // The target is never queued: it only sets reached when the distance so far plus
                // toCost fits the budget, and the remaining neighbours are still expanded in this
                // call.
                if (link.linkId == toLink.linkId) {
                    if (dist + toCost <= maxCost) {
                        reached = true
                    }
                    continue
                }

                val key = id.toString()
                if (visited.contains(key)) {
                    continue
                }

                val linkDist = dist + link.totalDistance
                // The straight-line distance from this link's end to the target's start estimates
                // the remaining travel. Example: dist 1000, link length 300, estimate 500 and
                // toCost 200 give a cost of 2000, which is accepted only if maxCost is at least
                // 2000.
                val distToDestination = GeometryUtil.distanceOfNumbers(link.endPoint.x, link.endPoint.y, toLink.startPoint.x, toLink.startPoint.y).toInt()
                val cost = linkDist + distToDestination + toCost
                if (cost <= maxCost) {
                    // Links are marked visited when queued rather than when expanded, so each link
                    // enters the frontier at most once.
                    visited.add(key)

                    val candidate = RouteCandidate(first, link, linkDist, linkDist, cost)
                    // Binary search for the first entry whose cost is strictly greater, which
                    // keeps the list sorted and puts ties after existing equal costs. Example: for
                    // costs [10, 20, 20, 30] and cost 20 the search ends with mid 3.
                    var low = 0
                    var high = frontier.size
                    var mid: Int = high shr 1

                    while (mid < high) {
                        if (cost < frontier[mid].cost) {
                            high = mid
                        } else {
                            low = mid + 1
                        }

                        mid = (low + high) shr 1
                    }

                    frontier.add(mid, candidate)
                }
            }

            // The head is removed by element, not by index 0, because a cheaper candidate may now
            // sit ahead of it.
            frontier.remove(first)

            return reached
        }

        /**
         * Answers whether toLink at offset toCost can be reached from fromLink at offset fromCost
         * within maxCost, without building a path. The same-link and containment cases fall
         * through to true when they stay within budget. Otherwise a search runs until
         * expandFrontier reports a hit or the frontier empties.
         */
        @JvmStatic
        fun isReachable(
                fromLink: LinkGeometry, fromCost: Int,
                toLink: LinkGeometry, toCost: Int,
                maxCost: Int,
                links: LinkedHashMap<String, LinkGeometry>
        ): Boolean {
            // Example for the same link: fromCost 300, toCost 500 and totalDistance 600 give 200,
            // so any maxCost of at least 200 returns true.
            if (fromLink.linkId == toLink.linkId) {
                // 같은 링크이면 : (내가 지나온 거리 + 도착지가 있는 거리 - 나의 링크 총거리) <= 최대 거리
                if (fromCost + toCost - (fromLink.totalDistance) > maxCost) {
                    return false
                }
            } else if (fromLink.containsLink(toLink.linkId)) {
                // from 링크가 to링크를 포함하고 있으면
                if (fromCost + toCost > maxCost) {
                    return false
                }
            } else if (toLink.containsLink(fromLink.linkId)) {
                // When toLink contains fromLink, the parts of both links lying beyond the given
                // offsets are summed.
                if (fromLink.totalDistance - fromCost + (toLink.totalDistance - toCost) > maxCost) {
                    return false
                }
            } else
                if ((fromCost + toCost) <= maxCost) {
                    // The search starts only when fromCost plus toCost fits the budget, and the
                    // start candidate has no parent.
                    val start = RouteCandidate(null, fromLink, fromCost, 0, 0)
                    val frontier = mutableListOf<RouteCandidate>(start)

                    // Seeding visited with the start link keeps the search from looping back onto
                    // it.
                    val visited = mutableSetOf(start.link.linkId.toString())

                    var reached = false
                    // The loop ends because each link is queued at most once; an empty frontier
                    // means no route within maxCost, and false is returned.
                    while (!reached && frontier.size > 0) {
                        reached = expandFrontier(frontier, toLink, toCost, maxCost, visited, links)
                    }

                    return reached
                } else {
                    return false
                }

            // Reached only from the same-link and containment branches that stayed within budget.
            return true
        }
    }

    /**
     * Searches for a route with a fixed budget of 4,000. Returns the links in travel order with a
     * distance, RouteResult(null, -1) when the search gives up, or null when nothing fits. Unlike
     * isReachable, the budget checks here ignore toCost, which only picks the network group when
     * fromLink is not a SafetyRouteLink.
     */
    fun findRoute(fromLink: NamedLink, fromCost: Int, toLink: NamedLink, toCost: Int): RouteResult? {
        val maxDist = 4_000

        var result: RouteResult? = null
        if (fromLink.linkId == toLink.linkId) {
            // For the same link, the distance is fromCost minus the link length, and the result
            // holds toLink alone.
            val dist = fromCost - fromLink.totalDistance

            if (dist <= maxDist) {
                result = RouteResult(listOf(toLink), dist)
            }
        } else if (fromLink.containsLink(toLink.linkId)) {
                // from 링크가 to링크를 포함하고 있으면
                if (fromCost <= maxDist) {
                    result = RouteResult(listOf(fromLink, toLink), fromCost)
                }
        } else if (toLink.containsLink(fromLink.linkId)) {
            // For reverse containment, the result lists toLink before fromLink and gives the
            // distance negated.
            val dist = fromLink.totalDistance - fromCost + toLink.totalDistance
            if (dist <= maxDist) {
                result = RouteResult(listOf(toLink, fromLink), -dist)
            }
        } else
            if ((fromCost) <= maxDist) {
                // 시작 링크의 끝점 주변 메시를 가져오자.
                val center = fromLink.endPoint

                // The box starts as a single point at fromLink's end and is inset by the remaining
                // budget. Example: fromCost 1500 leaves a calcCost of 2500 on each axis.
                val mbr = MBR(GeometryUtil.createIntPoint(center.x, center.y), GeometryUtil.createIntPoint(center.x, center.y))

                val calcCost = (maxDist - fromCost)

                // calcCost is below maxDist only when fromCost is positive; otherwise the result
                // is RouteResult(null, -1).
                if (calcCost < maxDist) {
                    mbr.inset(calcCost, calcCost)

                    // A SafetyRouteLink start loads the meshes around the box; any other start
                    // takes the network group chosen by toCost. A null here leaves every neighbour
                    // unresolved, so the frontier drains and the result stays null.
                    val links = if (fromLink is SafetyRouteLink) loader.getMeshesIn(mbr) else loader.getNetworkGroup(toCost)

                    val start = RouteCandidate(null, fromLink, fromCost, 0, 0)
                    val frontier = mutableListOf<RouteCandidate>(start)

                    val visited = mutableSetOf(LinkIdFormat.linkIdToString(start.link.linkId))

                    var iterCount = 0
                    var dead = true

                    // The loop runs while under the iteration cap, no route has been found and
                    // candidates remain.
                    while (dead && result == null && frontier.size > 0) {
                        iterCount += 1

                        val first = frontier.first()
                        val dist = first.distFromStart
                        var link: LinkGeometry? = null

                        for (idx in first.link.connectedLinks.indices) {
                            val id = first.link.connectedLinks[idx].linkId
                            var found = false
                            if (links != null) {
                                // Each neighbour id is looked up mesh by mesh, and the first mesh
                                // that holds it wins.
                                for (mesh in links) {
                                    link = mesh.linkMap[id.toString()]

                                    if (link != null) {
                                        found = true
                                        break
                                    }
                                }
                            }

                            if (found && link != null) {
                                // On reaching toLink, the path is rebuilt by putting each parent's
                                // link in front of the current link and the target, which gives
                                // start-to-target order. The reported dist is the current
                                // candidate's distFromStart, without the target link's length.
                                if (link.linkId == toLink.linkId) {
                                    if (dist <= maxDist) {
                                        val path: MutableList<LinkGeometry> = ArrayList()

                                        path.add(first.link)
                                        path.add(link)

                                        var parent: RouteCandidate? = first.parent
                                        while (parent != null) {
                                            path.add(0, parent.link)

                                            parent = parent.parent
                                        }

                                        result = RouteResult(path, dist)
                                    }

                                    // The other neighbours of this candidate are still examined,
                                    // but the loop stops after this expansion because result is
                                    // now set.
                                    continue
                                }

                                if (visited.contains(id.toString())) {
                                    continue
                                }

                                val linkDist = dist + link.totalDistance
                                val distToDestination = GeometryUtil.distanceOfNumbers(link.endPoint.x, link.endPoint.y, toLink.startPoint.x, toLink.startPoint.y).toInt()
                                // Unlike expandFrontier, candidates are ordered by travelled
                                // distance linkDist alone. The straight-line estimate only filters
                                // out links that cannot fit within the budget.
                                val cost = linkDist + distToDestination
                                if (cost <= maxDist) {
                                    visited.add(id.toString())

                                    val candidate = RouteCandidate(first, link, linkDist, dist, linkDist)
                                    var low = 0
                                    var high = frontier.size
                                    var mid = high shr 1

                                    while (mid < high) {
                                        if (linkDist < frontier[mid].cost) {
                                            high = mid
                                        } else {
                                            low = mid + 1
                                        }

                                        mid = (low + high) shr 1
                                    }

                                    frontier.add(mid, candidate)
                                }
                            }
                        }

                        // Removed by element, because a shorter candidate may have been inserted
                        // ahead of it.
                        frontier.remove(first)

                        // After the 500th expansion, dead turns false, which stops the loop and
                        // replaces the result with RouteResult(null, -1).
                        if (iterCount == 500) {
                            dead = false
                        }
                    }

                    // 500회 안에 끝나지 않으면 실패 결과
                    if (!dead) {
                        result = RouteResult(null, -1)
                    }
                } else {
                    result = RouteResult(null, -1)
                }
            }

        KNLog("==> 라우팅(" + fromLink.linkId + " -> " + toLink.linkId + "), Limit : " + maxDist + ", (" + fromCost + ", %" + "0" + ")")

        return result
    }

    /**
     * Returns at once. The start time and this searcher go to a LinkSearchJob launched in
     * GlobalScope on Dispatchers.Default, so the job is tied to no caller's lifecycle, and results
     * reach the caller only as that job uses callback.
     */
    fun searchRouteAsync(fromLink: SafetyRouteLink, fromCost: Int, toLink: SafetyRouteLink, toCost: Int, maxCost: Int, callback: RouteSearchCallback) {
        val start = Instant.now()
        GlobalScope.launch(Dispatchers.Default) { LinkSearchJob(fromLink, toLink, fromCost, toCost, maxCost, this@RouteSearcher, start, 200, callback).execute() }
    }
}
