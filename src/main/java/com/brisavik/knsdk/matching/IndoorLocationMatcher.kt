/*
 * Snaps indoor GPS fixes onto the links of the current parking lot and floor, and keeps a history
 * of MatchingPair results, newest first, in the inherited candidates list. Each accepted fix
 * gathers nearby links into visited, projects the fix onto segments within 7 units, keeps one
 * candidate per link and ranks them with filterCandidates. Reachability from startNode and
 * endNode, whose costs grow with the distance moved, narrows the choice. Walks back through the
 * history then decide whether to set or move startNode, drop endNode, and reset visited and the
 * costs. The next call sees the result at the head of the history.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.knnetworklinkmanager.KNNetworkLinkMatchingSource
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.common.util.PointProjector
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.download2.IntLine
import com.brisavik.knsdk.link.LinkIdFormat
import com.brisavik.knsdk.link.NamedLink
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min

internal class IndoorLocationMatcher(aLoader: LinkMeshCache, aRouter: RouteSearcher) : LinkSearchState(aLoader, aRouter) {

    /**
     * -1 stands for no parking lot seen yet; the first fix always differs from it and so clears
     * the history.
     */
    var lastParkingLotId: Int = -1

    companion object {
        /**
         * Ranks candidates in four tiers: reachable with cost at least 998470 and in section 1,
         * then reachable only, then section 1 only, then neither; candidates in the same tier
         * compare as 0, so a stable sort keeps their earlier order.
         */
        fun compareCandidates(lhs: MatchingCandidate, rhs: MatchingCandidate): Int {
            val sec1 = lhs.section == 1
            val sec2 = rhs.section == 1
            val dr1 = lhs.visited && lhs.cost >= 998470
            val dr2 = rhs.visited && rhs.cost >= 998470
            if(dr1 && sec1) return if(dr2 && sec2) 0 else -1
            if(dr1) return if(dr2 && sec2) 1 else if(dr2) 0 else -1
            if(sec1) return if(dr2) 1 else if(sec2) 0 else -1
            return if(dr2 || sec2) 1 else 0
        }
    }

    /**
     * Requires indoorLocInfo on the fix and throws on the first dereference if it is null; returns
     * a new pair built from the fix, or a replay of the last pair when the fix is invalid or
     * unchanged.
     */
    fun matchLocation(aGpsData: KNGPSData): MatchingPair {
        var result: MatchingPair? = null
        val aGPS = KNGPSData(aGpsData)
        val mGPS = KNGPSData(aGpsData)

        // History from another parking lot is dropped so its pairs are never compared with links
        // of this lot.
        if(lastParkingLotId != aGpsData.indoorLocInfo!!.parkingLotId) {
            this.lastParkingLotId = aGpsData.indoorLocInfo!!.parkingLotId
            candidates.clear()
        }

        // The history is kept newest first, so the head is the pair from the previous accepted
        // fix.
        val lastPair = candidates.firstOrNull()
        if(loader.ready) {
            // A wider box of 100 units each way records nearby links in visited, keyed by
            // linkId.toString(), for the reachability checks below.
            val searchForVisited = MBR(IntPoint(), IntPoint())
            searchForVisited.min.x = (aGpsData.pos.x - 100.0).toInt()
            searchForVisited.min.y = (aGpsData.pos.y - 100.0).toInt()
            searchForVisited.max.x = (aGpsData.pos.x + 100.0).toInt()
            searchForVisited.max.y = (aGpsData.pos.y + 100.0).toInt()

            loader.findLinks(searchForVisited)?.forEach {
                visited[it.linkId.toString()] = it
            }
        }

        // A fix is processed only when it is valid and differs from the previous one in position,
        // angle or speed; otherwise result stays null and the replay at the end is returned.
        if(aGPS.valid && (lastPair == null || !GeometryUtil.isSameDoublePoint(aGPS.pos, lastPair.gpsOrigin.pos) || lastPair.gpsOrigin.angle != aGPS.angle || lastPair.gpsOrigin.speed != aGPS.speed)) {
            val lastDistFromS = if (lastPair != null) {
                // Cost Accumulate
                val dLastGps = lastPair.gpsOrigin
                val d = GeometryUtil.distanceBetween(dLastGps.pos, aGpsData.pos)
                val timeDiff = CalendarUtils.diffSeconds(aGpsData.timestamp, dLastGps.timestamp)
                // Movement is capped by elapsed seconds times the speed, floored at 10, times
                // 10/36; for 2 seconds at speed 5 the cap is 2*10*10/36 ≈ 5.56, so a jump of 12
                // counts as 5.56.
                val moved = if(timeDiff > 0.0) min(d, (timeDiff * max(dLastGps.speed, 10) * 10 / 36).toDouble()) else d
                // startCost and endCost grow with the movement so the reachability ranges below
                // widen the longer a node stays in place.
                if(startNode != null) startCost += moved
                if(endNode != null) endCost += moved

                moved
            } else 0.0

            // Find Candidates
            val dxy = 7.0
            var foundCandidates: ArrayList<MatchingCandidate>? = null
            if(loader.ready) {
                val searchForVisited = MBR(IntPoint(), IntPoint())
                searchForVisited.min.x = (aGpsData.pos.x - dxy).toInt()
                searchForVisited.min.y = (aGpsData.pos.y - dxy).toInt()
                searchForVisited.max.x = (aGpsData.pos.x + dxy).toInt()
                searchForVisited.max.y = (aGpsData.pos.y + dxy).toInt()

                // Collect the parking lot's indoor links that touch the search box, one per link id
                val parkingLotId = aGPS.indoorLocInfo!!.parkingLotId
                var lines: List<NamedLink>? = null
                if (loader.ready) {
                    val linkMap = LinkedHashMap<String, NamedLink>()
                    loader.getNetworkGroup(parkingLotId)?.forEach { mesh ->
                        val links = mesh.linkMap.values.toList() as List<NamedLink>
                        val ids = mesh.linkMap.keys.toList()
                        for (i in 0 until links.size) {
                            val link = links[i]
                            val id = ids[i]
                            // When several meshes hold the same link id, only the first link that
                            // touches the search box is kept.
                            if (linkMap[id] == null && GeometryUtil.intersects(searchForVisited, link.bound)) {
                                linkMap[id] = link
                            }
                        }
                    }
                    if (!linkMap.isEmpty()) {
                        lines = linkMap.values.toList()
                    }
                }

                val line = IntLine(IntPoint(), IntPoint())
                val segmentBound = MBR(IntPoint(), IntPoint())
                val projector = PointProjector()

                if (lines != null) {
                    for (pn in lines) {
                        // Only links whose roadName equals the fix's floor display name are used,
                        // which limits matching to the current floor.
                        if(pn.roadName == aGPS.indoorLocInfo!!.floorDisplayName) {
                            val count = pn.polyline.count
                            var cd: MatchingCandidate? = null
                            var md: MatchingCandidate? = null
                            // Each polyline segment is tested against the box before projection so
                            // distant segments cost no projection.
                            for (i in 0 until count - 1) {
                                line.start.x = pn.polyline.points[i].x
                                line.start.y = pn.polyline.points[i].y
                                line.end.x = pn.polyline.points[i + 1].x
                                line.end.y = pn.polyline.points[i + 1].y
                                segmentBound.set(line.start.x, line.start.y, line.end.x, line.end.y)
                                if (GeometryUtil.intersects(searchForVisited, segmentBound)) {
                                    projector.project(aGpsData.pos, line)
                                    if (projector.distance <= dxy) {
                                        // atan2 takes dx first and dy second, so 0 degrees points
                                        // along +y and angles grow toward +x.
                                        val angle = GeometryUtil.radiansToDegrees(
                                            atan2(
                                                (line.end.x - line.start.x).toDouble(),
                                                (line.end.y - line.start.y).toDouble()
                                            )
                                        )
                                        val cPrev = pn.polylineDist[i].toDouble()
                                        // Distance from the link start is the cumulative length up
                                        // to segment i plus the offset of the projected point
                                        // along that segment.
                                        val distFromS = cPrev + GeometryUtil.distanceOfNumbers(pn.polyline.points[i].x, pn.polyline.points[i].y, projector.projectedPoint.x, projector.projectedPoint.y)
                                        // Without a GPS heading the difference is -1, which always
                                        // passes the 131 limit, so no candidate is dropped by
                                        // heading.
                                        val bearingDiff = if(aGPS.angle >= 0) abs(GeometryUtil.angleDifference(aGPS.angle, angle)) else -1
                                        val projDist = projector.distance

                                        if (bearingDiff <= 131) {
                                            val candidate = MatchingCandidate(pn, i, projector.projectedPoint, angle, projector.section, distFromS.toInt(), bearingDiff, projDist.toInt(), KNNetworkLinkMatchingSource.KNNetworkLinkMatchingSource_Network)
                                            // cd becomes the highest-cost candidate on this link,
                                            // and a later one replaces it only with a strictly
                                            // higher cost; md tracks the highest-cost candidate in
                                            // section 1.
                                            if(cd != null) {
                                                cd = if (candidate.cost > cd.cost) candidate else cd
                                                if (candidate.section == 1) {
                                                    md = if (md == null || md.cost < candidate.cost) candidate else md
                                                }
                                            }
                                            else {
                                                cd = candidate
                                                if (candidate.section == 1) {
                                                    md = if (md == null || md.cost < candidate.cost) candidate else md
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The section-1 candidate wins when it is within 30% of cd's gap to
                            // 1000000; with cd at 999000 the gap is 1000, the bar is 998700, and
                            // md at 998800 is chosen.
                            if (cd != null) {
                                if (foundCandidates == null) foundCandidates = arrayListOf()
                                // Prefer the best section candidate when its cost is close to the best one
                                val c = if (md == null || md == cd) cd else if (md.cost > cd.cost - (1000000 - cd.cost) * 0.3) md else cd
                                foundCandidates.add(c)
                            }
                        }
                    }

                    // filterCandidates takes the first entry's cost as its reference, so this
                    // order decides that reference.
                    if(foundCandidates != null && foundCandidates.size > 1) {
                        foundCandidates.sortWith(CostComparator<MatchingCandidate>())
                    }
                }
            }

            var closestStartCandidate: MatchingCandidate? = null
            var closestEndCandidate: MatchingCandidate? = null

            // This local list hides the history field of the same name; the history is reached
            // through this.candidates below.
            var candidates: List<MatchingCandidate>? = null
            var primaryCandidates: List<MatchingCandidate>? = null
            if(foundCandidates != null) {
                // lastDistFromS is the capped movement since the previous fix, or 0 for the first
                // fix.
                candidates = filterCandidates(foundCandidates, lastPair, lastDistFromS.toInt())

                var startReachable: List<MatchingCandidate>? = null
                if (startNode != null) {
                    // find first point for network
                    val startCost = startCost
                    // The search range is 1.5 times the cost plus 50; a startCost of 20 gives a
                    // range of 80.
                    val resetRange = (startCost * 15 / 10 + 50).toInt()

                    // Keeps candidates that can be reached from the start node's origin candidate,
                    // starting from what remains of that link, within the range through visited
                    // links; startNode must hold an origin candidate.
                    val _r = candidates.filter {
                        val r = startNode!!.originCandidate!!
                        return@filter RouteSearcher.isReachable(r.link, r.link.totalDistance - r.distFromS, it.link, it.distFromS, resetRange, visited)
                    }

                    if (!_r.isNullOrEmpty()) {
                        startReachable = _r
                    }
                }

                if (endNode != null) {
                    // find last point for network
                    val endCost = endCost
                    val resetRange = (endCost * 15 / 10 + 50).toInt()

                    // The first candidate, in ranked order, that can be reached from the end
                    // node's matched candidate becomes the end match.
                    closestEndCandidate = candidates.firstOrNull {
                        val r = endNode!!.matchedCandidate!!
                        RouteSearcher.isReachable(r.link, r.link.totalDistance - r.distFromS, it.link, it.distFromS, resetRange, visited)
                    }
                }

                // matching first pos : starting point
                if(startNode != null) {
                    // Nothing is reachable from the start, so the end match, or else the
                    // top-ranked candidate, becomes the start candidate and no primary candidate
                    // is chosen.
                    if(startReachable == null) {
                        closestStartCandidate = closestEndCandidate ?: candidates.first()
                    } else {
                        primaryCandidates = startReachable
                    }
                } else {
                    primaryCandidates = candidates
                }
            }

            // first stays null when no candidate was found or none could be reached from the start
            // node.
            val first = primaryCandidates?.first()
            if (first != null) {
                // A high-cost top candidate is marked unreachable only when every other primary
                // candidate is on the same link or on one that contains it, or that it contains.
                if (first.cost >= 998470) {
                    if(primaryCandidates!!.any { it != first && !it.link.containsLink(first.link.linkId) && !first.link.containsLink(it.link.linkId) }) {
                    }
                    else {
                        first.markUnreachable()
                    }
                }
            }

            // matched last point
            mGPS.speed = if(aGPS.speed >= 0) aGPS.speed else 0
            // Without a match the raw position is kept; a missing heading falls back to the last
            // matched angle, or 0 for the first fix.
            if(first != null) {
                mGPS.pos = first.pos
                mGPS.angle = first.angle
            }
            else if(aGPS.angle < 0) {
                if (lastPair != null) {
                    mGPS.angle = lastPair.gpsMatched.angle
                } else {
                    mGPS.angle = 0
                }
            }
            // The third argument becomes originCandidate and the fourth matchedCandidate, as the
            // replay at the end shows.
            val pair = MatchingPair(
                aGPS,
                mGPS,
                first,
                closestStartCandidate,
                candidates,
                lastPair,
                null,
                KNNetworkLinkMatchingSource.KNNetworkLinkMatchingSource_Indoor)
            result = pair

            // A non-null start candidate means a start node existed but nothing was reachable from
            // it; otherwise the end node is dropped.
            if(pair.gpsOrigin.isOrigin) {
                if(closestStartCandidate != null) {
                    if(closestStartCandidate.cost >= 998470) {
                        // The current pair becomes the end node only when no end node exists or
                        // none of the candidates can be reached from it.
                        if(endNode == null || closestEndCandidate == null) {
                            endNode = pair
                            endCost = 0.0
                        }

                        var laterPair = pair
                        var resetCandidateStack = 0
                        var resetCostStack = 0

                        // Walk back through the history while the matched candidates stay reachable and connected
                        for (i: Int in 0 until this.candidates.size) {
                            // The current pair is not yet in the history, so index 0 is the
                            // previous fix and laterPair starts as the current pair.
                            val prevPair = this.candidates[i]!!

                            if (!prevPair.gpsOrigin.isOrigin) continue
                            // The walk stops at the first origin pair whose matched candidate is
                            // missing or below 998470.
                            if (prevPair.matchedCandidate == null || prevPair.matchedCandidate!!.cost < 998470) break

                            resetCandidateStack++

                            if (prevPair.matchedCandidate!!.link.linkId == laterPair.matchedCandidate!!.link.linkId) {
                                // On one link the step is the change in distance from the link
                                // start; going from 30 to 36 adds 6.
                                resetCostStack += laterPair.matchedCandidate!!.distFromS - prevPair.matchedCandidate!!.distFromS
                            } else if (prevPair.matchedCandidate!!.link.containsLink(laterPair.matchedCandidate!!.link.linkId)) {
                                // When the earlier link contains the later one, the step is the
                                // rest of the earlier link plus the way into the later one.
                                resetCostStack += (laterPair.matchedCandidate!!.distFromS + (prevPair.matchedCandidate!!.link.totalDistance - prevPair.matchedCandidate!!.distFromS))
                            } else {
                                break
                            }

                            if (resetCandidateStack >= 2 && resetCostStack >= 5) {
                                // networkLinkMatchMode 전환
                                result = MatchingPair(
                                    aGPS,
                                    mGPS,
                                    closestStartCandidate,
                                    null,
                                    candidates,
                                    lastPair,
                                    null,
                                    KNNetworkLinkMatchingSource.KNNetworkLinkMatchingSource_Indoor)

                                // The new pair becomes the start node, and visited is reset to
                                // only its link so reachability starts again from it.
                                startNode = result
                                visited.clear()
                                visited[LinkIdFormat.linkIdToString(closestStartCandidate.link.linkId)] = closestStartCandidate.link
                                startCost = 0.0
                                endNode = null
                                endCost = 0.0
                                break
                            }
                            laterPair = prevPair
                        }
                    }
                }
                else {
                    // A fix whose start node stays reachable ends any doubtful end match, logged
                    // before it is dropped.
                    if(endNode != null) {
                        val dEn = endNode!!
                        KNLog("===> Doubtful Matching 제거 : ${dEn.matchedCandidate}")
                    }

                    endNode = null
                    endCost = 0.0

                    // Only a top candidate with cost exactly 1000001 can restart network matching
                    // from the history.
                    if(first != null && first.cost == 1000001) {
                        var laterPair: MatchingPair = pair
                        var resetCandidateStack = 0
                        var resetCostStack = 0
                        var resetDistStack = 0.0
                        // At least 3 connected origin candidates over 10 or more restart network link matching
                        for (i: Int in 0 until this.candidates.size) {
                            // The walk follows origin candidates and stops at the first origin
                            // pair whose cost is below 1000001.
                            val prevPair = this.candidates[i]!!

                            if (!prevPair.gpsOrigin.isOrigin) continue
                            if (prevPair.originCandidate == null || prevPair.originCandidate!!.cost < 1000001) break

                            resetCandidateStack++
                            if (prevPair.originCandidate!!.link.linkId == laterPair.originCandidate!!.link.linkId) {
                                val d = laterPair.originCandidate!!.distFromS - prevPair.originCandidate!!.distFromS
                                resetDistStack += d
                                resetCostStack += d
                            } else if (prevPair.originCandidate!!.link.containsLink(laterPair.originCandidate!!.link.linkId)) {
                                val d = laterPair.originCandidate!!.distFromS + (prevPair.originCandidate!!.link.totalDistance - prevPair.originCandidate!!.distFromS)
                                resetDistStack += d
                                resetCostStack += d
                            } else {
                                // Unconnected links add the time-capped GPS distance to the
                                // distance total but restart the count and the connected cost, so
                                // only an unbroken run can trigger.
                                val fromGps = prevPair.gpsOrigin
                                val toGps = laterPair.gpsOrigin
                                var d = GeometryUtil.distanceBetween(fromGps.pos, toGps.pos)
                                val timeDiff = CalendarUtils.diffSeconds(toGps.timestamp, fromGps.timestamp)
                                if (timeDiff > 0.0) {
                                    d = min(d, (timeDiff * max(fromGps.speed, 10) * 10 / 36).toDouble())
                                }
                                resetDistStack += d
                                resetCostStack = 0
                                resetCandidateStack = 0
                            }

                            // Three pairs on one link at distances 31, 36, 40 before a current 44
                            // give steps 4, 4 and 5, a count of 3 and a cost of 13, so the oldest
                            // of them becomes the start node with startCost 13.
                            if (resetCandidateStack >= 3 && resetCostStack >= 10) {
                                // networkLinkMatchMode 전환
                                startNode = prevPair
                                startCost = resetDistStack

                                // The box extends startCost units each way from the current match;
                                // visited links outside it are dropped.
                                val netCalcWith = MBR(IntPoint(), IntPoint())
                                netCalcWith.min.x = (first.pos.x - startCost).toInt()
                                netCalcWith.min.y = (first.pos.y - startCost).toInt()
                                netCalcWith.max.x = (first.pos.x + startCost).toInt()
                                netCalcWith.max.y = (first.pos.y + startCost).toInt()

                                // A copy is iterated so entries can be removed from visited inside
                                // the loop.
                                loop@ for(entry in visited.toMutableMap().entries) {
                                    val v = entry.value
                                    if(GeometryUtil.intersects(netCalcWith, v.bound)) continue@loop
                                    visited.remove(LinkIdFormat.linkIdToString(v.linkId))
                                }

                                // History older than the new start node is dropped, so later walks
                                // end at it.
                                if (i < this.candidates.size - 1) {
                                    val submM = this.candidates.subList(i + 1, this.candidates.size).toMutableList()
                                    this.candidates.removeAll(submM)
                                }
                                break
                            }
                            laterPair = prevPair
                        }
                    }
                }
            }
            // The result goes to the head so the next call reads it as lastPair.
            this.candidates.add(0, result)
        }

        // For an invalid or repeated fix the last pair's match is replayed with its candidates;
        // with no history, a pair with no match is returned.
        return result ?: if(lastPair != null) {
            mGPS.pos = lastPair.gpsMatched.pos
            mGPS.angle = lastPair.gpsMatched.angle
            MatchingPair(aGPS, mGPS, lastPair.originCandidate, lastPair.matchedCandidate, lastPair.candidates, lastPair, null, KNNetworkLinkMatchingSource.KNNetworkLinkMatchingSource_Indoor)
        } else MatchingPair(aGPS, mGPS, null, null, null, lastPair, null, KNNetworkLinkMatchingSource.KNNetworkLinkMatchingSource_Indoor)
    }

    /**
     * Requires cds to be non-empty, since its first cost is read; sets each candidate's visited
     * flag as a side effect and returns a new ranked list.
     */
    fun filterCandidates(cds: ArrayList<MatchingCandidate>, lastPair: MatchingPair?, aDist: Int): List<MatchingCandidate> {
        var lastDistFromS = aDist
        var candidates: MutableList<MatchingCandidate>
        val bestCost = cds.first().cost

        // Drop candidates whose cost is far below the best one
        candidates = cds.toMutableList()
        // With a first cost of 999500 the gap to 1000000 is 500, so the threshold passed to
        // CostThresholdFilter is 999350.
        candidates.retainAll(CostThresholdFilter(bestCost - (1000000 - bestCost)*0.3))

        if(lastPair != null && lastPair.originCandidate != null) {
            // Integer arithmetic: a distance of 8 gives 8*15/10 + 50 = 62.
            val lastBasedRange = lastDistFromS * 15 / 10 + 50
            // The flags are set from reachability from the last origin candidate and feed the
            // tiers in compareCandidates; without a last origin they are left unchanged.
            candidates.forEach {
                it.visited = RouteSearcher.isReachable(lastPair.originCandidate!!.link, lastPair.originCandidate!!.link.totalDistance - lastPair.originCandidate!!.distFromS, it.link, it.distFromS, lastBasedRange, visited)
            }
        }

        // Sort by navigation priority
        candidates.sortWith { a, b -> compareCandidates(a, b) }

        return candidates
    }
}
