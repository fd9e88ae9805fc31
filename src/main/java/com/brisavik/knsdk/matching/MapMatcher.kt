/*
 * Snaps GPS fixes onto road links and keeps a short history of matches. matchPosition copies the
 * fix and clears state after a long, far gap. It then gathers nearby link segments with
 * collectCandidates, trims and ranks them with filterCandidates and compareMatches, and checks
 * which are reachable from the startNode and endNode anchors. The result is pushed onto the front
 * of candidates, so index 0 is always the latest pair. When a fix is invalid or unchanged, the
 * previous pair is reused, and estimatePosition moves it along width 2 or 4 links by elapsed time.
 * Inherited state (visited, startCost, endCost, lastLink, iteration, updatedAt) carries between
 * calls, so calls must come in time order.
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
import com.brisavik.knsdk.link.SafetyRouteLink
import java.util.Date
import kotlin.math.abs

/**
 * Relies on the LinkSearchState base for the loader, the shared history and anchor fields, and
 * reset/clearLastLink; the matching steps here read and write that state on every call.
 */
internal class MapMatcher(aLoader: LinkMeshCache, aRouter: RouteSearcher) :
    LinkSearchState(aLoader, aRouter) {

    /**
     * Dead-reckons a position along width 2 or 4 links for `seconds` at `speed`. It writes the
     * result into pair.gpsMatched and returns that same object, not a copy. It returns null for a
     * missing origin, negative time, no usable link, or a position that cannot be projected onto
     * the link.
     */
    fun estimatePosition(speed: Int, pair: MatchingPair, seconds: Float): KNGPSData? {
        val originCandidate = pair.originCandidate ?: return null
        if (seconds < 0) {
            return null
        }

        val link = originCandidate.link
        // The cast assumes every origin link is a SafetyRouteLink; width is read as an integer
        // class and only the values 2 and 4 are treated as followable below.
        val roadNumber = (link as SafetyRouteLink).width.toInt()

        val targetLink: SafetyRouteLink?
        if (roadNumber == 2 || roadNumber == 4) {
            targetLink = (lastLink ?: originCandidate.link) as SafetyRouteLink
        } else {
            // When the origin link is not width 2 or 4, the first candidate in list order that has
            // width 2 or 4 and cost of at least 998074 is used. lastLink is still preferred over
            // that candidate whenever lastLink is set.
            var temp: SafetyRouteLink? = null
            val candidateList = pair.candidates
            if (candidateList != null && candidateList.isNotEmpty()) {
                for (index in candidateList.indices) {
                    val candidateLink = candidateList[index].link as SafetyRouteLink
                    if ((candidateLink.width.toInt() == 2 && candidateList[index].cost >= 998074) ||
                        (candidateLink.width.toInt() == 4 && candidateList[index].cost >= 998074)
                    ) {
                        // Preferring lastLink keeps consecutive estimates moving along the link
                        // that an earlier estimate already stepped onto.
                        temp = lastLink as SafetyRouteLink? ?: candidateLink
                        break
                    }
                }
            }
            targetLink = temp
        }

        // The link stays null when no candidate qualified or the list was empty.
        if (targetLink == null) {
            return null
        }

        // 추정 속도는 최소 10 km/h
        iteration = maxOf(speed, 10)

        // Converts km/h times seconds into distance by the factor 10/36. Example: speed 5 is
        // raised to 10, and over 3 s that gives 10*3*10/36 ≈ 8.33.
        val distance = iteration * seconds * 10 / 36
        // offset is how far along targetLink the last matched point lies; a negative value means
        // the point could not be placed on the link, so no estimate is made.
        val offset = targetLink.projectDistance(pair.gpsMatched.intPos)

        if (offset < 0) {
            return null
        }

        // remain is what is left of targetLink past the matched point. For example, total 100 and
        // offset 70 gives remain 30.
        val remain = targetLink.totalDistance - offset

        // Collects the follow-on links at targetLink's end point, and only those of width 2 or 4.
        // Links the loader cannot resolve are skipped.
        val subList: MutableList<SafetyRouteLink> = ArrayList()
        val connectedLinkCount = targetLink.connectedLinks.size
        for (index in 0 until connectedLinkCount) {
            val linkId = targetLink.connectedLinks[index].linkId
            val attributeLink = loader.getAttributeAt(linkId, targetLink.endPoint)
            if (attributeLink != null) {
                val width = attributeLink.width
                if (width.toInt() == 2 || width.toInt() == 4) {
                    subList.add(attributeLink)
                }
            }
        }

        // 후보 경로가 여러개면 각도 비교!
        if (subList.size > 1) {
            val polyline = targetLink.polyline
            val points = polyline.points
            val itemCount = polyline.count
            // The bearing of the last polyline segment of targetLink is the reference direction
            // for choosing among several follow-on links.
            val bearing = GeometryUtil.bearingDegrees(points[itemCount - 2], points[itemCount - 1])
            val comparator = Comparator<SafetyRouteLink> { first, second ->
                compareByStartDistance(bearing, first, second)
            }

            // Ordered by cosOfAngleDifference against that bearing, largest value first.
            // subList[0] is the link used when the estimate runs past the end.
            subList.sortWith(comparator)
        }

        // When the estimate overshoots the link end, it continues onto the best-aligned follow-on
        // link by the excess. Example: remain 30 and distance 45 place the point 15 into
        // subList[0].
        if (distance > remain) {
            if (subList.size > 0) {
                val nextLink = subList[0]
                val target = distance.toInt() - remain

                val temp = pair.gpsMatched
                temp.pos = nextLink.pointAtDistance(target)
                temp.angle = nextLink.headingAt(target)

                // Storing the new link makes the next estimatePosition call start from it instead
                // of the stale origin link.
                lastLink = nextLink
                return temp
            } else {
                // With no follow-on link, a width 2 or 4 target link clamps the point to its end,
                // since offset + remain equals totalDistance.
                if (targetLink.width.toInt() == 2 || targetLink.width.toInt() == 4) {
                    val target = offset + remain

                    val temp = pair.gpsMatched
                    temp.pos = targetLink.pointAtDistance(target)
                    temp.angle = targetLink.headingAt(target)
                    return temp
                } else {
                    return null
                }
            }
        } else {
            // The estimate fits inside the current link, so the point simply advances by distance
            // from the matched offset.
            if (targetLink.width.toInt() == 2 || targetLink.width.toInt() == 4) {
                val target = offset + distance.toInt()

                val temp = pair.gpsMatched
                temp.pos = targetLink.pointAtDistance(target)
                temp.angle = targetLink.headingAt(target)
                return temp
            } else {
                // A targetLink of another width, which can come from lastLink, is still advanced
                // when under 50 is left and at least one follow-on link exists; otherwise the call
                // falls through to null.
                if (remain < 50 && subList.size > 0) {
                    val target = offset + distance.toInt()

                    val temp = pair.gpsMatched
                    temp.pos = targetLink.pointAtDistance(target)
                    temp.angle = targetLink.headingAt(target)
                    return temp
                }
            }
        }
        return null
    }

    /**
     * Matches one GPS fix and returns the pair that was produced. Freshly matched pairs are
     * inserted at candidates[0] and replace lastLink; reused or empty pairs are returned without
     * being recorded. updatedAt is refreshed on every call, and the estimation path uses it to
     * measure elapsed time.
     */
    fun matchPosition(aGpsData: KNGPSData): MatchingPair {
        // Two copies are made so that the raw fix (gpsData) and the snapped output
        // (matchingGpsData) can be changed independently of the caller's object.
        val gpsData = KNGPSData(aGpsData)
        val matchingGpsData = KNGPSData(aGpsData)
        // The head of candidates is the previous call's recorded pair, because new pairs are
        // always inserted at index 0.
        var oldPair = candidates.firstOrNull()

        // 이전 원점과 시간 간격(300초 초과)과 거리(50 초과)가 모두 벌어지면 상태를 초기화한다.
        if (oldPair != null && CalendarUtils.diffSeconds(gpsData.timestamp, oldPair.gpsOrigin.timestamp) > 300f) {
            // Both limits must be exceeded; a long pause in place (within 50) keeps the history
            // and anchors.
            if (GeometryUtil.distanceBetween(oldPair.gpsOrigin.pos, gpsData.pos) > 50.0) {
                reset()
                oldPair = null
            }
        }

        // 현재 위치 주변 링크를 방문 링크에 추가한다.
        if (loader.ready) {
            // The box spans ±100 around the raw position. Every link the loader finds there is
            // added to the shared visited map, keyed by its id string, for later reachability
            // checks.
            val visitedBounds = MBR(IntPoint(), IntPoint()).apply {
                min.x = (aGpsData.pos.x - 100).toInt()
                min.y = (aGpsData.pos.y - 100).toInt()
                max.x = (aGpsData.pos.x + 100).toInt()
                max.y = (aGpsData.pos.y + 100).toInt()
            }

            val visitimedLinks = loader.findLinks(visitedBounds)
            visitimedLinks?.forEach { visited[it.linkId.toString()] = it }
        }

        // 유효하고 이전 원점과 달라진 GPS만 새로 매칭한다.
        var valid = gpsData.valid
        // A repeated fix with the same position, angle and speed as the previous origin is treated
        // like an invalid one. It is not re-matched, and the code below reuses the previous pair
        // for it.
        valid = valid && (oldPair == null || !GeometryUtil.isSameDoublePoint(gpsData.pos, oldPair.gpsOrigin.pos)
                || oldPair.gpsOrigin.angle != gpsData.angle
                || oldPair.gpsOrigin.speed != gpsData.speed)
        var pair: MatchingPair? = null

        if (valid) {
            // 이전 원점부터의 이동 거리 (경과 시간 동안 이동 가능한 거리로 제한)
            var distance = 0.0
            if (oldPair != null) {
                val oadGpsData = oldPair.gpsOrigin
                // The straight-line move is capped by what the previous speed (at least 10) allows
                // over the elapsed time. Example: 2 s at 54 allows 2*54*10/36 = 30, so a jump of
                // 80 counts as 30.
                distance = GeometryUtil.distanceBetween(oadGpsData.pos, gpsData.pos)
                val sec: Double = CalendarUtils.diffSeconds(gpsData.timestamp, oadGpsData.timestamp).toDouble()
                if (sec > 0.0) {
                    val checkDistance: Double = sec * maxOf(oadGpsData.speed, 10) * 10 / 36
                    distance = minOf(distance, checkDistance)
                }

                //원점 공유 후보들의 누적이동거리 갱신
                if (startNode != null) {
                    // Each anchor's cost accumulates the capped distance driven since that anchor
                    // was set; reachability budgets below grow from it.
                    startCost += distance
                }
                if (endNode != null) {
                    endCost += distance
                }
            }

            //기본 후보 생성
            var clueCandidates: List<MatchingCandidate>? = null
            if (loader.ready) {
                // The search box spans ±38 around the fix, and the same 38 is passed as the
                // maximum perpendicular distance for a candidate.
                val maxMBR = MBR(IntPoint(), IntPoint()).apply {
                    min.x = (gpsData.pos.x - 38).toInt()
                    min.y = (gpsData.pos.y - 38).toInt()
                    max.x = (gpsData.pos.x + 38).toInt()
                    max.y = (gpsData.pos.y + 38).toInt()
                }

                val nearLinks = loader.findLinks(maxMBR)
                clueCandidates = collectCandidates(
                    gpsData,
                    nearLinks,
                    maxMBR,
                    38
                )
            }

            var chainCandidates: List<MatchingCandidate>? = null
            var startionCandidates: List<MatchingCandidate>? = null
            var endCandidates: ArrayList<MatchingCandidate>? = null
            var matchedCandidate: MatchingCandidate? = null
            if (clueCandidates != null) {
                // The cast assumes collectCandidates built an ArrayList, which it does when it
                // returns non-null.
                chainCandidates = filterCandidates(clueCandidates as ArrayList<MatchingCandidate>, oldPair, distance.toInt())

                // startNode에서 도달 가능한 후보만 모은다.
                if (startNode != null) {
                    // The reachability budget is 1.5 times the distance driven since startNode,
                    // plus 50. Example: startCost 100 gives 200.
                    val gabCost = startCost * 15 / 10 + 50
                    var reachable: ArrayList<MatchingCandidate>? = null
                    for (m in chainCandidates!!) {
                        if (RouteSearcher.isReachable(
                                startNode!!.originCandidate!!.link,
                                startNode!!.originCandidate!!.link.totalDistance
                                    - startNode!!.originCandidate!!.distFromS,
                                m.link,
                                m.distFromS,
                                gabCost.toInt(),
                                visited
                            )
                        ) {
                            if (reachable == null) {
                                reachable = ArrayList()
                            }
                            reachable.add(m)
                        }
                    }
                    // This stays null when no filtered candidate was reachable from startNode
                    // within the budget.
                    startionCandidates = reachable
                }

                // endNode에서 도달 가능한 첫 후보
                if (endNode != null) {
                    // Only the first reachable candidate in ranked order is kept for endNode,
                    // which is why the loop breaks at the first hit.
                    val nGap = endCost * 15 / 10 + 50

                    for (m in chainCandidates!!) {
                        if (RouteSearcher.isReachable(
                                endNode!!.matchedCandidate!!.link,
                                endNode!!.matchedCandidate!!.link.totalDistance
                                    - endNode!!.matchedCandidate!!.distFromS,
                                m.link,
                                m.distFromS,
                                nGap.toInt(), visited
                            )
                        ) {
                            endCandidates = arrayListOf(m)
                            break
                        }
                    }
                }

                // startNode에서 이어지는 후보가 없으면 matchedCandidate를 고른다.
                if (startNode != null) {
                    // When nothing is reachable from startNode, the first endNode-reachable
                    // candidate is preferred, or else the top-ranked candidate. That candidate
                    // becomes matchedCandidate, is not used as the origin, and triggers the wider
                    // search below.
                    if (startionCandidates == null) {
                        matchedCandidate = if (endCandidates != null) {
                            endCandidates.first()
                        } else {
                            chainCandidates!!.first()
                        }
                    }
                } else {
                    // Without a startNode, every filtered candidate is eligible as an origin.
                    startionCandidates = chainCandidates
                }
            }

            // startNode에서 이어지는 후보를 못 찾았으면, 주행 가능한 범위의 링크로 다시 찾는다.
            if (startNode != null && (startionCandidates == null || matchedCandidate != null)) {
                // Same 1.5x + 50 budget as above, computed again because startCost may have been
                // updated this call.
                val scatterGap = startCost * 15 / 10 + 50
                val originLink = startNode!!.originCandidate!!.link as SafetyRouteLink
                val originDistance = startNode!!.originCandidate!!.distFromS
                val gapLimit = scatterGap.toInt()

                var scatterCandidates: List<MatchingCandidate>? = null
                if (loader.ready) {
                    val scatterBounds = MBR(IntPoint(), IntPoint()).apply {
                        min.x = (gpsData.pos.x - 500).toInt()
                        min.y = (gpsData.pos.y - 500).toInt()
                        max.x = (gpsData.pos.x + 500).toInt()
                        max.y = (gpsData.pos.y + 500).toInt()
                    }

                    //시작점에서 출발해 운행가능한 범위까지 모든 링크를 가져온다.
                    var drivableLinks: List<SafetyRouteLink>? = null
                    if (loader.ready) {
                        // circuitRange is what remains of the origin link past the start point; if
                        // the budget is already used up inside that link, only the origin link is
                        // searched.
                        val circuitRange = originLink.totalDistance - originDistance
                        if (circuitRange < gapLimit) {
                            // 연결된 링크를 범위 안에서 하나씩 넓혀 간다.
                            val visit = mutableMapOf(originLink.linkId.toString() to originLink)
                            // The list is consumed from its end, so the newest entry is expanded
                            // first. The visit map keeps any link from being added twice.
                            val queue = mutableListOf(LinkCandidate(originLink, circuitRange))
                            do {
                                val node = queue.last()
                                val linkSize = node.link.connectedLinks.size
                                for (i in 0 until linkSize) {
                                    val link =
                                        loader.getAttributeAt(node.link.connectedLinks[i].linkId, node.link.endPoint)
                                    if (link != null) {
                                        val linkKey = link.linkId.toString()
                                        if (visit[linkKey] == null) {
                                            visit[linkKey] = link

                                            // The distance to the far end of the neighbour is
                                            // accumulated. A neighbour still enters visit when it
                                            // exceeds gapLimit, but it is not expanded further.
                                            // Example: 30 + a 120 link = 150 < 200 is expanded;
                                            // 150 + 80 = 230 is kept but not expanded.
                                            val nGap = link.totalDistance + node.distFromStart
                                            if (nGap < gapLimit) {
                                                queue.add(LinkCandidate(link, nGap))
                                            }
                                        }
                                    }
                                }
                                // Removing the expanded entry after its neighbours were appended
                                // is what lets the do-while end once no entry is left under the
                                // budget.
                                queue.remove(node)
                            } while (queue.size > 0)

                            drivableLinks = visit.values.toList()
                        } else {
                            // 범위가 시작 링크 안이면 시작 링크만 사용한다.
                            drivableLinks = listOf(originLink)
                        }
                    }

                    // These links are matched against a ±500 box with a 500 distance limit, far
                    // looser than the 38 used for nearby candidates.
                    scatterCandidates = collectCandidates(
                        gpsData, drivableLinks, scatterBounds,
                        500
                    )
                }

                // If the loader was not ready, scatterCandidates is null and so is the result,
                // leaving the fix with no origin candidate.
                startionCandidates = filterCandidates(
                    scatterCandidates as ArrayList<MatchingCandidate>?,
                    oldPair,
                    distance.toInt()
                )
                chainCandidates = startionCandidates
            }

            val originCandidate: MatchingCandidate?
            if (startionCandidates != null) {
                originCandidate = startionCandidates.firstOrNull()
                // A top candidate with cost of at least 998074 is marked visited when every other
                // candidate is itself or lies on a link connected to it in either direction.
                if (originCandidate != null && originCandidate.cost >= 998074) {
                    // 다른 후보가 모두 같은 후보이거나 서로 연결된 링크면 표시한다.
                    val hasUnrelated = startionCandidates.any { other ->
                        other != originCandidate
                            && !other.link.containsLink(originCandidate.link.linkId)
                            && !originCandidate.link.containsLink(other.link.linkId)
                    }
                    if (!hasUnrelated) {
                        originCandidate.visited = true
                    }
                }
            } else {
                originCandidate = null
            }

            // Negative speeds are stored as 0 in the snapped output.
            matchingGpsData.speed = if (gpsData.speed >= 0) gpsData.speed else 0
            if (originCandidate != null) {
                matchingGpsData.pos = originCandidate.pos
                matchingGpsData.angle = originCandidate.angle
            } else if (gpsData.angle < 0) {
                // With no origin candidate and no GPS heading, the previous snapped angle is kept,
                // or 0 when there is no history.
                if (oldPair != null) {
                    matchingGpsData.angle = oldPair.gpsMatched.angle
                } else {
                    matchingGpsData.angle = 0
                }
            }

            // The pair first carries originCandidate as its origin; the blocks below may swap in a
            // pair that uses matchedCandidate instead.
            var validPair = MatchingPair(
                gpsData, matchingGpsData, originCandidate, matchedCandidate,
                chainCandidates, oldPair, null, KNNetworkLinkMatchingSource.KNNetworkLinkMatchingSource_Network
            )

            if (validPair.gpsOrigin.isOrigin) {
                if (matchedCandidate != null) {
                    // This block runs only when no startNode-reachable candidate was found. If the
                    // fallback candidate has cost of at least 999159, it becomes a provisional
                    // endNode, unless an existing endNode still reaches a candidate.
                    if (matchedCandidate.cost >= 999159) {
                        if (endNode == null || endCandidates == null) {
                            endNode = validPair
                            endCost = 0.0
                        }

                        // 연속된 원점 기록이 8개 이상, 이동 거리 80 이상이면 matchedCandidate를 시작점으로 삼는다.
                        val size = candidates.size
                        // Walks the history from newest to older, comparing each recorded pair
                        // with the one after it (last). Records that are not origins are skipped,
                        // and the walk stops at the first record without such a matched candidate
                        // or on an unconnected link.
                        var last: MatchingPair = validPair
                        var dropCount = 0
                        var dropDistance = 0
                        for (i in 0 until size) {
                            val target = candidates[i]!!
                            if (!target.gpsOrigin.isOrigin) {
                                continue
                            }

                            if (target.matchedCandidate == null
                                || target.matchedCandidate!!.cost < 999159
                            ) {
                                break
                            }

                            dropCount++
                            if (target.matchedCandidate!!.link.linkId == last.matchedCandidate!!.link.linkId) {
                                // On the same link the gain is the difference of the two positions
                                // along it. Example: 60 then 90 adds 30.
                                dropDistance += (last.matchedCandidate!!.distFromS
                                        - target.matchedCandidate!!.distFromS)
                            } else if (target.matchedCandidate!!.link
                                    .containsLink(last.matchedCandidate!!.link.linkId)
                            ) {
                                // When the older link connects to the newer one, the gain is the
                                // rest of the older link plus the way into the newer one. Example:
                                // 40 into a 100 link, then 30 in, adds 60 + 30 = 90.
                                dropDistance += (last.matchedCandidate!!.distFromS
                                        + (target.matchedCandidate!!.link.totalDistance
                                        - target.matchedCandidate!!.distFromS))
                            } else {
                                break
                            }

                            // After at least 8 such records covering at least 80, the doubtful
                            // candidate is trusted. It becomes the new startNode, and the visited
                            // map and both costs restart from it.
                            if (dropCount >= 8
                                && dropDistance >= 80
                            ) {
                                validPair = MatchingPair(
                                    gpsData, matchingGpsData, matchedCandidate,
                                    null, chainCandidates, oldPair, null, KNNetworkLinkMatchingSource.KNNetworkLinkMatchingSource_Network
                                )

                                startNode = validPair
                                visited.clear()
                                visited[LinkIdFormat.linkIdToString(matchedCandidate.link.linkId)] =
                                    matchedCandidate.link
                                startCost = 0.0
                                endNode = null
                                endCost = 0.0
                                break
                            }
                            KNLog("===> Doubtful Matching 유보 (${dropCount}, ${dropDistance}) : ${target.matchedCandidate}")
                            last = target
                        }
                    }
                } else {
                    // Any matched candidate here was reachable from startNode, so a pending
                    // provisional endNode is discarded.
                    if (endNode != null) {
                        KNLog("===> Doubtful Matching 제거 : ${endNode!!.matchedCandidate}")
                    }

                    endNode = null
                    endCost = 0.0

                    // 비용 1000001 후보가 8개 이상, 이동 거리 120 이상 이어지면 그 기록을 startNode로 삼는다.
                    if (originCandidate != null && originCandidate.cost == 1000001) {
                        // Runs only when the origin candidate's cost is exactly 1000001, and
                        // checks whether the recent history keeps that cost along a connected
                        // path.
                        val size = candidates.size
                        var last: MatchingPair = validPair
                        var findCount = 0
                        var checkGap = 0
                        var checkDistance = 0.0

                        for (i in 0 until size) {
                            val target = candidates[i]!!
                            if (!target.gpsOrigin.isOrigin) {
                                continue
                            }

                            if (target.originCandidate == null
                                || target.originCandidate!!.cost != 1000001
                            ) {
                                break
                            }

                            findCount++
                            if (target.originCandidate!!.link.linkId ==
                                last.originCandidate!!.link.linkId
                            ) {
                                val dist = (last.originCandidate!!.distFromS
                                        - target.originCandidate!!.distFromS)
                                checkDistance += dist.toDouble()
                                checkGap += dist
                            } else if (target
                                    .originCandidate!!
                                    .link
                                    .containsLink(last.originCandidate!!.link.linkId)
                            ) {
                                // Connected links add the rest of the older link plus the way into
                                // the newer one, as in the doubtful-matching walk.
                                val dist = (last.originCandidate!!.distFromS
                                        + ((target.originCandidate!!.link.totalDistance
                                        - target.originCandidate!!.distFromS)))
                                checkDistance += dist.toDouble()
                                checkGap += dist
                            } else {
                                // An unconnected step does not stop the walk. Its speed-capped
                                // straight-line move still adds to checkDistance, but findCount
                                // and checkGap restart from zero.
                                val targetMatchingGpsData = target.gpsOrigin
                                val lastMatchingGpsData = last.gpsOrigin
                                var moveDistance: Double =
                                    GeometryUtil.distanceBetween(targetMatchingGpsData.pos, lastMatchingGpsData.pos)
                                val sec: Double = CalendarUtils.diffSeconds(lastMatchingGpsData.timestamp, targetMatchingGpsData.timestamp).toDouble()
                                if (sec > 0.0) {
                                    moveDistance = minOf(
                                        moveDistance,
                                        sec * maxOf(targetMatchingGpsData.speed, 10) * 10 / 36
                                    )
                                }
                                checkDistance += moveDistance
                                checkGap = 0
                                findCount = 0
                            }

                            // After 8 consecutive records covering at least 120 on connected
                            // links, that older record becomes startNode. startCost is set to all
                            // distance driven since it, including any unconnected stretches.
                            if (findCount >= 8
                                && checkGap >= 120
                            ) {
                                if (startNode != target) {
                                    startNode = target
                                    startCost = checkDistance

                                    // 원점 후보 위치 기준 startCost 반경의 MBR
                                    val visitedAreaBound = MBR(IntPoint(), IntPoint())
                                    // The box is centred on the current origin candidate with
                                    // startCost as half-width. For example, startCost 150 at
                                    // (1000, 2000) spans 850..1150 by 1850..2150.
                                    visitedAreaBound.min.x =
                                        (originCandidate.pos.x - startCost).toInt()
                                    visitedAreaBound.min.y =
                                        (originCandidate.pos.y - startCost).toInt()
                                    visitedAreaBound.max.x =
                                        (originCandidate.pos.x + startCost).toInt()
                                    visitedAreaBound.max.y =
                                        (originCandidate.pos.y + startCost).toInt()

                                    // 반경 밖의 방문 링크는 제거한다.
                                    for ((_, value) in visited.toMutableMap()) {
                                        // Iterates over a copy so removing entries from visited
                                        // during the loop is allowed.
                                        if (!GeometryUtil.intersects(
                                                visitedAreaBound,
                                                value.bound
                                            )
                                        ) {
                                            visited.remove(
                                                LinkIdFormat
                                                    .linkIdToString((value.linkId))
                                            )
                                        }
                                    }

                                    // 새 startNode 이후의 오래된 기록은 잘라낸다.
                                    if (i < candidates.size - 1) {
                                        // History older than the new startNode is dropped; the
                                        // record itself at index i is kept.
                                        val releaseTarget =
                                            candidates.subList(
                                                i + 1,
                                                candidates.size
                                            ).toMutableList()

                                        candidates.removeAll(releaseTarget)
                                    }
                                }
                                break
                            }
                            last = target
                        }
                    }
                }
            }

            // Newest pair goes first, which the history walks above and the firstOrNull at the top
            // depend on.
            candidates.add(0, validPair)
            pair = validPair
        }

        // A null pair means the fix was invalid or unchanged, so nothing new is recorded and the
        // previous pair is carried forward.
        if (pair == null) {
            if (oldPair != null) {
                if (!gpsData.valid) {
                    // 예측 처리를 위한 경과 시간
                    var seconds = 0F
                    if (updatedAt != null) {
                        val current = System.currentTimeMillis()
                        // Elapsed time since the previous call, in seconds; 0 when this is the
                        // first call.
                        seconds = (current - updatedAt!!.time).toFloat() / 1000
                    }

                    val estimationGpsData =
                        estimatePosition(oldPair.gpsOrigin.speed, oldPair, seconds)
                    if (estimationGpsData != null) {
                        matchingGpsData.pos = estimationGpsData.pos
                        matchingGpsData.angle = estimationGpsData.angle
                        // iteration was just set by estimatePosition to the estimation speed, so
                        // the reported speed matches the dead-reckoned movement.
                        matchingGpsData.speed = iteration
                    } else if (oldPair.gpsOrigin.valid) {
                        // When estimation fails, the last snapped point is kept only if the
                        // previous fix was valid; otherwise matchingGpsData keeps its raw copied
                        // position.
                        matchingGpsData.pos = oldPair.gpsMatched.pos
                        matchingGpsData.angle = oldPair.gpsMatched.angle
                    }
                } else {
                    // An unchanged valid fix simply repeats the previous snapped position and
                    // angle.
                    matchingGpsData.pos = oldPair.gpsMatched.pos
                    matchingGpsData.angle = oldPair.gpsMatched.angle
                }

                // 이전 매칭 후보를 그대로 사용한다.
                pair = MatchingPair(
                    gpsData, matchingGpsData,
                    oldPair.originCandidate, oldPair.matchedCandidate,
                    oldPair.candidates, oldPair, lastLink, KNNetworkLinkMatchingSource.KNNetworkLinkMatchingSource_Network
                )
            } else {
                // No history and no usable fix: the pair carries no candidates, and
                // matchingGpsData still holds the raw copy.
                pair = MatchingPair(
                    gpsData,
                    matchingGpsData,
                    null,
                    null,
                    null,
                    oldPair,
                    null,
                    KNNetworkLinkMatchingSource.KNNetworkLinkMatchingSource_Network
                )
            }
        } else {
            // A new pair clears the link that estimation moved along.
            clearLastLink()
        }

        // Marked on every path, so the next estimate measures time from this call.
        updatedAt = Date()
        return pair
    }

    /**
     * Builds at most one candidate per link: the best-cost segment projection within diffThreshold
     * of the fix and whose heading is within 155 of the GPS angle. The result is sorted by cost
     * descending. It returns null for null links or when no segment qualified, never an empty
     * list.
     */
    fun collectCandidates(
        data: KNGPSData,
        links: List<SafetyRouteLink>?,
        mbr: MBR,
        diffThreshold: Int
    ): List<MatchingCandidate>? {
        // These holders are reused and overwritten for every segment to avoid allocating per
        // segment.
        val line = IntLine(IntPoint(), IntPoint())
        val lineBox = MBR(IntPoint(), IntPoint())
        val projector = PointProjector()

        if (links != null) {
            var tempList: MutableList<MatchingCandidate>? = null
            for (link in links) {
                val pointCount = link.polyline.count
                var tempCandidate: MatchingCandidate? = null
                var tempTrackCandidate: MatchingCandidate? = null
                for (j in 0 until pointCount - 1) {
                    line.start.x = link.polyline.points[j].x
                    line.start.y = link.polyline.points[j].y
                    line.end.x = link.polyline.points[j + 1].x
                    line.end.y = link.polyline.points[j + 1].y

                    //겹치지 않는 라인은 제외!
                    lineBox.set(line.start.x, line.start.y, line.end.x, line.end.y)
                    // A segment whose bounding box misses the search box cannot be close enough,
                    // so projection is skipped.
                    if (!GeometryUtil.intersects(mbr, lineBox)) {
                        continue
                    }

                    //수직 투영 거리와 투영점 계산.
                    projector.project(data.pos, line)
                    if (projector.distance > diffThreshold) {
                        continue
                    }

                    //방향각, 꼭짓점 근처일 때는 이웃한 점으로 각도를 산출한다.
                    val angle: Double
                    // Near a vertex (under 25) the segment's own direction is unreliable, so a
                    // chord over the neighbouring points is used. The first segment uses points j
                    // to j+2, later ones use j-1 to j+1. Links with only two points always use
                    // their single segment.
                    if (projector.vertexDistance < 25.0 && link.polyline.count > 2) {
                        val prevAngle = if (j == 0) {
                            Math.atan2(
                                (link.polyline.points[j + 2].x - line.start.x).toFloat().toDouble(),
                                (link.polyline.points[j + 2].y - line.start.y).toFloat().toDouble())
                        } else {
                            Math.atan2(
                                (line.end.x - link.polyline.points[j - 1].x).toFloat().toDouble(),
                                (line.end.y - link.polyline.points[j - 1].y).toFloat().toDouble())
                        }
                        angle = prevAngle
                    } else {
                        // atan2 gets dx as its first argument and dy as its second, so angle 0
                        // points along +y and the angle grows toward +x.
                        angle = Math.atan2(
                            (line.end.x - line.start.x).toFloat().toDouble(),
                            (line.end.y - line.start.y).toFloat().toDouble()
                        )
                    }

                    // radian holds the value after radiansToDegrees and is compared with the GPS
                    // angle in the same unit.
                    val radian = GeometryUtil.radiansToDegrees(angle)
                    // Offset along the link is the distance from segment start to the projected
                    // point plus the cumulative length before segment j in polylineDist.
                    val distFromStart =
                        GeometryUtil.distanceOfNumbers(
                            link.polyline.points[j].x,
                            link.polyline.points[j].y,
                            projector.projectedPoint.x, projector.projectedPoint.y
                        ) + link.polylineDist[j].toDouble()

                    // GPS 방향각이 없으면 각도 차이는 -1
                    val diff = if (data.angle >= 0) {
                        abs(
                            GeometryUtil.angleDifference(
                                data.angle,
                                radian
                            )
                        )
                    } else {
                        -1
                    }
                    // The perpendicular distance is reduced by grade * 3 / 2, never below 0.
                    // Example: distance 10 and grade 4 give 4.
                    val diffOffset = maxOf(0.0, projector.distance - link.grade * 3 / 2)

                    // 진행 방향과 각도 차이가 큰 후보는 제외한다.
                    if (diff <= 155) {
                        // A missing GPS heading gives diff -1, which passes the 155 check, so
                        // headingless fixes keep all nearby segments.
                        val candidate = MatchingCandidate(
                            link,
                            j,
                            projector.projectedPoint,
                            radian,
                            projector.section,
                            distFromStart.toInt(),
                            diff,
                            diffOffset.toInt(), KNNetworkLinkMatchingSource.KNNetworkLinkMatchingSource_Network
                        )

                        //최대 확률의 polyline 찾음.
                        if (tempCandidate == null || candidate.cost > tempCandidate.cost) {
                            // Within one link only the highest-cost segment projection is kept as
                            // the default.
                            tempCandidate = candidate
                        }

                        // section 1 후보 중 최고 비용 후보
                        if (candidate.section == 1) {
                            if (tempTrackCandidate == null || tempTrackCandidate.cost < candidate.cost) {
                                tempTrackCandidate = candidate
                            }
                        }
                    }
                }

                if (tempCandidate != null) {
                    if (tempList == null) {
                        tempList = ArrayList()
                    }

                    if (tempTrackCandidate != null && tempTrackCandidate != tempCandidate) {
                        // section 1 후보가 최고 비용 대비 허용 범위 안이면 그 후보를 사용한다.
                        val cadidateCost = tempCandidate.cost
                        // The section 1 projection wins if it is within 30% of the gap between the
                        // best cost and 1000000. Example: best 999000 allows anything above
                        // 998700.
                        if (tempTrackCandidate.cost > cadidateCost - (1000000 - cadidateCost) * 0.3) {
                            tempCandidate = tempTrackCandidate
                        }
                    }

                    tempList.add(tempCandidate)
                }

            }

            // 비용 내림차순 정렬
            if (tempList != null && tempList.size > 1) {
                // Sorted highest cost first; filterCandidates reads the first element as the
                // maximum.
                tempList.sortWith(CandidateComparator())
            }

            return tempList
        }

        return null
    }

    /**
     * Expects a non-empty list already sorted by cost descending, as collectCandidates returns. It
     * keeps candidates within the same 30% tolerance of the top cost, marks which are reachable
     * from the previous origin, and orders them by compareMatches. Null input gives null.
     */
    fun filterCandidates(
        input: ArrayList<MatchingCandidate>?,
        oldMatching: MatchingPair?,
        moveDistance: Int
    ): List<MatchingCandidate>? {
        return if (input != null) {
            val selectedList = input.toMutableList()
            // The first element is taken as the maximum only because of the descending order
            // required above.
            val maxCost = input.first().cost
            val minCost = maxCost - (1000000 - maxCost) * 0.3
            // 최고 비용 후보 대비 허용 범위 안의 후보만 남긴다.
            selectedList.retainAll { m: MatchingCandidate ->
                m.cost >= minCost
            }

            // 이전 매칭 후보에서 이동 거리 안에 도달 가능한지 표시한다.
            if (oldMatching?.originCandidate != null) {
                // The budget is 1.5 times the capped move distance plus 50. Example: a move of 30
                // gives 95.
                val nGap = moveDistance * 15 / 10 + 50
                for (m in selectedList) {
                    // This overwrites each candidate's visited flag. Without an old origin, flags
                    // set earlier, such as at creation, are left as they are.
                    m.visited = RouteSearcher.isReachable(
                        oldMatching.originCandidate!!.link,
                        oldMatching.originCandidate!!.link.totalDistance
                            - oldMatching.originCandidate!!.distFromS,
                        m.link,
                        m.distFromS,
                        nGap,
                        visited
                    )

                }
            }
            // Kotlin's sortWith is stable, so candidates in the same compareMatches tier keep
            // their cost order.
            selectedList.sortWith { first, second ->
                compareMatches(
                    first,
                    second
                )
            }

            selectedList
        } else {
            null
        }
    }


    /**
     * Orders candidates by cost from highest to lowest; both arguments must be non-null.
     */
    class CandidateComparator : Comparator<MatchingCandidate> {
        override fun compare(first: MatchingCandidate?, second: MatchingCandidate?): Int {
            return second!!.cost.compareTo(first?.cost!!)
        }
    }

    companion object {

        /**
         * Ranks into four tiers, best first: visited with cost of at least 999159 and section 1,
         * then visited with such cost, then section 1, then the rest. Returns -1 when first ranks
         * higher, 1 when lower and 0 within the same tier.
         */
        @JvmStatic
        fun compareMatches(first: MatchingCandidate, second: MatchingCandidate): Int {
            // 우선순위: 도달 가능(비용 999159 이상) + section 1 > 도달 가능 > section 1 > 그 외
            val firstIsSelectedGap = first.section == 1
            val secondIsSelectedGap = second.section == 1
            // The visited flag counts toward a tier only when the cost also reaches 999159.
            val firstIsTrackMatch = first.visited && first.cost >= 999159
            val secondIsTrackMatch = second.visited && second.cost >= 999159

            // 우선순위 High > Low: Sort의 리턴을 -1
            if (firstIsTrackMatch && firstIsSelectedGap) {
                if (secondIsTrackMatch && secondIsSelectedGap) {
                    return 0
                }
                return -1
            } else if (firstIsTrackMatch) {
                if (secondIsTrackMatch && secondIsSelectedGap) {
                    return 1
                }
                if (secondIsTrackMatch) {
                    return 0
                }
                return -1
            } else if (firstIsSelectedGap) {
                if (secondIsTrackMatch) {
                    return 1
                }
                return if (secondIsSelectedGap) {
                    0
                } else -1
            }

            // first is in the lowest tier here, so it loses to any second that has either
            // property.
            return if (secondIsTrackMatch || secondIsSelectedGap) {
                1
            } else {
                0
            }
        }

        /**
         * Orders links by how closely the direction of their first segment matches bearing, best
         * aligned first. estimatePosition uses this to pick subList[0] at a link end.
         */
        @JvmStatic
        fun compareByStartDistance(
            bearing: Int,
            first: SafetyRouteLink,
            second: SafetyRouteLink,
        ): Int {
            val firstPoints = first.polyline.points
            // Uses each link's first segment, so every link needs at least two points. The result
            // is negative when first has the larger cosine.
            val firstBearing = GeometryUtil.bearingDegrees(firstPoints[0], firstPoints[1])
            val secondPoints = second.polyline.points
            val secondBearing = GeometryUtil.bearingDegrees(secondPoints[0], secondPoints[1])
            // A cosine of 1 means the same direction and -1 means opposite, so a larger value
            // means a smaller turn from bearing.
            val firstCos = GeometryUtil.cosOfAngleDifference(bearing, firstBearing)
            val secondCos = GeometryUtil.cosOfAngleDifference(bearing, secondBearing)
            return if (firstCos > secondCos) -1 else if (firstCos < secondCos) 1 else 0
        }
    }
}
