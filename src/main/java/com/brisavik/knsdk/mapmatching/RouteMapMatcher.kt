/*
 * Snaps GPS fixes onto a route's polyline and keeps a history of MatchingResult segments,
 * inherited from RouteTracker, that later fixes are judged against. The constructor seeds that
 * history with an Init result at the route start when none is given. For each fix, matchPosition
 * calls findCandidates to project it onto nearby links, filterCandidates to prune and reorder
 * them, and isOffTrackPath to check agreement with the network link manager. It then picks an
 * elect or doubtful candidate and a state. A Trusted or Arrived result clears the history, so a
 * Trusted first segment bounds both the search window and how far a later match may jump.
 */
package com.brisavik.knsdk.mapmatching

import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.common.util.PointProjector
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.download2.IntLine
import com.brisavik.knsdk.guidance.knroutecontainer.KNMapMatchingSt
import com.brisavik.knsdk.matching.MatchingPair
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteSource
import kotlin.math.atan2

// This is the main class responsible for accomplishing the real map-matching task.
class RouteMapMatcher(route: KNRoute, results: List<MatchingResult>?) : RouteTracker(route, results) {
	/**
	 * Copies the given results into a new mutable list, so that appending or clearing never
	 * touches the caller's list; an empty or null list gets one Init result.
	 */
	init {
		segments = results?.toMutableList() ?: ArrayList()
		if (segments.size == 0) {
			val gpsData = KNGPSData(KNSDK.sharedGpsManager()!!.recentGpsData)

			// Temporary matching position: the first route point, heading toward the second one.
			val gpsDataMatched = KNGPSData(KNSDK.sharedGpsManager()!!.recentGpsData)
			// Requires at least two polyline points; the heading is the bearing from point 0
			// toward point 1.
			val angle = GeometryUtil.bearingDegrees(route.shape!!.polyline.points[0], route.shape!!.polyline.points[1])
			gpsDataMatched.pos = DoublePoint(route.shape!!.polyline.points[0].x.toDouble(), route.shape!!.polyline.points[0].y.toDouble())
			gpsDataMatched.angle = angle
			// Candidate at shape index 0 with every scoring input zero, then positioned on this
			// route with locateOnRoute.
			val candidate_tmp = MatchingCandidate(0, gpsDataMatched.pos, gpsDataMatched.angle,
				0,0,0,0,0, KNRouteSource.KNRouteSource_Indoor)
			candidate_tmp.locateOnRoute(route)

			// With this Init entry, a first fix that finds no match falls back to the route start,
			// and findCandidates measures scoreSectionDist from zero rather than from this entry.
			segments.add(MatchingResult(KNMapMatchingSt.KNMapMatchingSt_Init, gpsData, gpsDataMatched, candidate_tmp, null))
		}
	}

	/**
	 * Matches one fix, appends the result to segments and returns it paired with true; the Boolean
	 * is true on every path.
	 */
	fun matchPosition(gpsData: KNGPSData): Pair<MatchingResult, Boolean> {
		// When the network link manager has a result, its origin and matched fixes supply the
		// position, timestamp and isOrigin used here, while gpsData still decides validity and the
		// angle and speed comparisons.
		val networkMatchingPair = KNSDK.sharedNetworkLinkManager()?.result
		val preSegment = segments.lastOrNull()
		val gpsDataBeforeMatched: KNGPSData
		val gpsDataMatched: KNGPSData
		if (networkMatchingPair != null) {
			gpsDataBeforeMatched = KNGPSData(networkMatchingPair.gpsOrigin)
			gpsDataMatched = KNGPSData(networkMatchingPair.gpsMatched)
		} else {
			gpsDataBeforeMatched = KNGPSData(gpsData)
			gpsDataMatched = KNGPSData(gpsData)
		}
		// The state carries over from the last segment unless it is changed below; with no history
		// it starts as Init.
		var matchingSt = preSegment?.matchingSt ?: KNMapMatchingSt.KNMapMatchingSt_Init

		// The best candidate is held in doubtfulElect until it is confirmed as elect.
		var elect: MatchingCandidate? = null
		var doubtfulElect: MatchingCandidate? = null
		var candidatesFromGps: ArrayList<MatchingCandidate>?

		if (gpsData.valid) {
			// Candidates are searched again only when the fix differs from the last segment's
			// origin in position, angle or speed; a repeated fix leaves both candidates null and
			// falls back to the previous elect below.
			if (preSegment == null || !GeometryUtil.isSameDoublePoint(gpsDataBeforeMatched.pos, preSegment.gpsOrigin.pos)
				|| preSegment.gpsOrigin.angle != gpsData.angle || preSegment.gpsOrigin.speed != gpsData.speed
			) {
				// The 7-unit search comes first; the 50-unit search runs only when findCandidates
				// returned null.
				candidatesFromGps = findCandidates(gpsDataBeforeMatched, 7)

				if (candidatesFromGps == null)
				{
					candidatesFromGps = findCandidates(gpsDataBeforeMatched, 50)
				}

				if (candidatesFromGps != null) {
					// Every candidate is located on the route before filterCandidates reads its
					// distGap and section.
					candidatesFromGps.forEach { x -> x.locateOnRoute(route) }
					filterCandidates(candidatesFromGps)

					// The list cannot be empty here, because the top score always passes the
					// filter: below 1000000 its cut lies under it, and from 998470 up it is kept
					// outright.
					doubtfulElect = candidatesFromGps.first()
					doubtfulElect.locateOnRoute(route)

					if (doubtfulElect.score >= 998470) {	// 정확한 순위면, 거의 무조건이지.
						matchingSt = KNMapMatchingSt.KNMapMatchingSt_Trusted
					} else if (gpsDataBeforeMatched.isOrigin) {
						if (!isOffTrackPath(doubtfulElect, networkMatchingPair)) {
							matchingSt = KNMapMatchingSt.KNMapMatchingSt_Doubtful
						} else {
							doubtfulElect = null
							matchingSt = KNMapMatchingSt.KNMapMatchingSt_OutOfRoute
						}
					} else {
						doubtfulElect = null
						matchingSt = KNMapMatchingSt.KNMapMatchingSt_Doubtful
					}
				} else {
					// Nothing on the route within 50 units of the fix.
					matchingSt = KNMapMatchingSt.KNMapMatchingSt_OutOfRoute
				}
			}

			val candidate = doubtfulElect
			if (candidate != null) {
				// A distGap strictly between -30 and 0 discards the candidate as Doubtful, even
				// one scored Trusted; -30 or below, or zero and above, makes it elect. Example:
				// -12 is dropped, -45 is elected.
				if (candidate.distGap < 0) {
					if (candidate.distGap > -30) {
						doubtfulElect = null
						matchingSt = KNMapMatchingSt.KNMapMatchingSt_Doubtful
					} else {
						elect = candidate
						doubtfulElect = null
					}
				} else {
					elect = candidate
					doubtfulElect = null
					// Only the first segment is checked, because Trusted and Arrived results clear
					// the history; a Trusted first segment is therefore the latest trusted match.
					val preTrusted = segments.firstOrNull()?.takeIf { it.matchingSt == KNMapMatchingSt.KNMapMatchingSt_Trusted }

					if (preTrusted != null) {
						val timeInterval = CalendarUtils.diffSeconds(gpsDataBeforeMatched.timestamp, preTrusted.gpsOrigin.timestamp)
						// Allowed travel since the trusted match is max(speed + 5, 50) × seconds ×
						// 0.28 + 5. Example: speed 30 over 10 s gives 50 × 10 × 0.28 + 5 = 145.
						val distCutlineFromTrustMatching = (preTrusted.gpsOrigin.speed + 5).coerceAtLeast(50) * timeInterval * 0.28 + 5
						val distGapFromTrustMatching = candidate.distFromS - preTrusted.elect!!.distFromS

						if (distGapFromTrustMatching > distCutlineFromTrustMatching) {
							// Too far from the last trusted match: accept it only if the recent
							// doubtful matches moved steadily toward it.
							KNLog("test ========> distGapFromTrustMatching : $distGapFromTrustMatching, distCutlineFromTrustMatching : $distCutlineFromTrustMatching")
							var checkTimestamp = gpsDataBeforeMatched.timestamp
							var continuedDoubtfulMatchingCnt = 0
							var continuedDoubtfulMatchingDist = 0
							var keepMatching = false

							// Walks back from the newest segment, counting consecutive doubtful
							// elects that lie behind the candidate within reach; the first segment
							// without a doubtfulElect, or one out of reach, ends the walk.
							for (segmentCheckIdx in segments.size - 1 downTo 0) {
								val segmentCheck = segments[segmentCheckIdx]
								val segmentDoubtfulElect = segmentCheck.doubtfulElect

								if (segmentDoubtfulElect != null) {
									// checkTimestamp starts at this fix and then moves back to
									// each accepted segment's time, so the window measured from
									// the trusted match shrinks as the walk goes back.
									val timeInterval = CalendarUtils.diffSeconds(checkTimestamp, preTrusted.gpsOrigin.timestamp)
									// Example: speed 20 gives max(30, 50) = 50, and over 4 s the
									// cutline is 50 × 4 × 0.28 = 56.
									val speed = (segmentCheck.gpsOrigin.speed + 10).coerceAtLeast(50)
									val continuedDoubtfulMatchingDistCutline = speed * timeInterval * 0.28

									// The candidate must be at or ahead of that older doubtful
									// elect and closer than the cutline.
									val calcperdoubtfulElecDist = candidate.distFromS - segmentDoubtfulElect.distFromS
									if (calcperdoubtfulElecDist >= 0 && calcperdoubtfulElecDist < continuedDoubtfulMatchingDistCutline) {
										++continuedDoubtfulMatchingCnt
										continuedDoubtfulMatchingDist += calcperdoubtfulElecDist

										// Two steady doubtful elects covering at least 5 in total
										// accept the jump. Example: gaps of 3 and 4 give a count
										// of 2 and a sum of 7, so matching is kept.
										if (continuedDoubtfulMatchingCnt >= 2 && continuedDoubtfulMatchingDist >= 5) {
											KNLog("test ==============> continuedDoubtfulMatchingCnt : $continuedDoubtfulMatchingCnt, continuedDoubtfulMatchingDist : $continuedDoubtfulMatchingDist")
											keepMatching = true
											break
										}

										checkTimestamp = segmentCheck.gpsOrigin.timestamp
									} else {
										break
									}
								} else {
									break
								}
							}

							// Without that support the candidate is demoted to doubtfulElect,
							// where the walk above can count it for later fixes.
							if (!keepMatching) {
								elect = null
								doubtfulElect = candidate
								matchingSt = KNMapMatchingSt.KNMapMatchingSt_Doubtful
							}
						}
					}
				}
			}

			// On link kinds 1, 2, 5 and 6 the match snaps to the link's first shape point
			// (section.cost) and that point's heading, and elect's idx and distFromS are rewritten
			// to that point; section.cost + 1 must also be a valid point index.
			if (elect != null) {
				val section = route.links!![elect.section]
				val linkKind = section.linkKind.toInt()
				if (linkKind == 1 || linkKind == 2 || linkKind == 5 || linkKind == 6) {
					val pointS = route.shape!!.polyline.points[section.cost]
					val pointS2 = route.shape!!.polyline.points[section.cost + 1]
					val angle = GeometryUtil.bearingDegrees(pointS, pointS2)
					gpsDataMatched.pos = DoublePoint(pointS.x.toDouble(), pointS.y.toDouble())
					gpsDataMatched.angle = angle
					elect.idx = section.cost
					elect.distFromS = route.shape!!.polylineDist[section.cost]
				} else {
					gpsDataMatched.pos = elect.pos
					gpsDataMatched.angle = elect.angle
				}
			}

			// Being within 10 of the route's total distance overrides any state set above.
			if (elect != null && elect.distFromS > route.totalDist - 10) {
				matchingSt = KNMapMatchingSt.KNMapMatchingSt_Arrived
			}
			// index belongs to RouteTracker and is reset on every valid fix.
			index = 0
		}

		// No match: keep the previous segment's matched position and candidate
		if (elect == null && preSegment?.elect != null) {
			gpsDataMatched.pos = preSegment.gpsMatched.pos
			gpsDataMatched.angle = preSegment.gpsMatched.angle

			// The state stays whatever was decided above, so a fallback result can be OutOfRoute
			// or Doubtful while still carrying the old elect.
			elect = preSegment.elect
			when (matchingSt) {
				KNMapMatchingSt.KNMapMatchingSt_Arrived -> {
				}
				KNMapMatchingSt.KNMapMatchingSt_OutOfRoute -> {
				}
				KNMapMatchingSt.KNMapMatchingSt_UnMatched -> {
				}
				else -> {
					gpsDataMatched.pos = preSegment.gpsMatched.pos
					gpsDataMatched.angle = preSegment.gpsMatched.angle
				}
			}
		}

		val result = MatchingResult(matchingSt, gpsDataBeforeMatched, gpsDataMatched, elect, doubtfulElect)

		// currentSegment follows only elects scoring at least 998074, the same cutoff
		// LooseCandidateFilter uses; weaker results are still recorded in segments.
		if (result.elect != null && result.elect!!.score >= 998074) {
			currentSegment = result
		}

		// Clearing here is what lets segments.first() stand for the latest trusted match in
		// matchPosition and findCandidates.
		if (result.matchingSt == KNMapMatchingSt.KNMapMatchingSt_Trusted || result.matchingSt == KNMapMatchingSt.KNMapMatchingSt_Arrived) {
			segments.removeAll { true }
		}
		segments.add(result)
		if (preSegment != null) result.isSameAs(preSegment)

		return Pair(result, true)
	}

	/**
	 * For each link in a search window, projects the fix onto the link's polyline segments near it
	 * and keeps one best candidate per link. Returns these sorted by descending score, or null
	 * when no link yields one.
	 */
	fun findCandidates(gpsData: KNGPSData, distance: Int): ArrayList<MatchingCandidate>? {
		var candidatesFromGps: ArrayList<MatchingCandidate>? = null

		// Square box of half-size distance around the fix, truncated to ints. Example: x 100.6
		// with distance 7 spans 93 to 107; the projection check below trims the box to the true
		// radius.
		val mbrGps = MBR(IntPoint(), IntPoint())
		mbrGps.min.x = (gpsData.pos.x - distance).toInt()
		mbrGps.min.y = (gpsData.pos.y - distance).toInt()
		mbrGps.max.x = (gpsData.pos.x + distance).toInt()
		mbrGps.max.y = (gpsData.pos.y + distance).toInt()

		val segment = IntLine(IntPoint(), IntPoint())
		val mbrSegment = MBR(IntPoint(), IntPoint())

		val optProjector = PointProjector()
		val roadLine = route.shape!!.polyline
		val roadDist = route.shape!!.polylineDist
		val roads = route.links!!

		// The first segment limits the search range only when it was trusted.
		var preSegment = segments.firstOrNull()
		// Only a Trusted first segment narrows the search; otherwise only links whose start lies
		// before distance 30 along the route are scanned.
		preSegment = if (preSegment?.matchingSt == KNMapMatchingSt.KNMapMatchingSt_Trusted) preSegment else null
		val lastSegment = segments.lastOrNull()

		var distStart = 0
		var distEnd: Int
		if (preSegment != null) {
			// The added second keeps the window open when the fix shares the trusted match's
			// timestamp.
			val timeInterval = CalendarUtils.diffSeconds(gpsData.timestamp, preSegment.gpsOrigin.timestamp) + 1.0
			val electDistFromSCut1 = preSegment.electDistFromS - 30
			val electDistFromSCut2 = preSegment.electDistFromS + 30
			// Example: speed 40 over 2 s gives timeInterval 3 and 50 × 3 × 0.28 = 42, so with
			// electDistFromS 500 the forward limit is 572.
			val distCutlineFromTrustMatching = (preSegment.gpsOrigin.speed + 10).coerceAtLeast(50) * timeInterval * 0.28 + electDistFromSCut2

			// electRouteDist is used as a link index; the walk moves back to the first link that
			// starts more than 30 behind the trusted position, or to link 0.
			distStart = preSegment.electRouteDist
			while (distStart > 0) {
				if (roadDist[roads[distStart].cost] < electDistFromSCut1)
					break
				--distStart
			}

			// distEnd is exclusive, so the first link starting at or past the limit is not
			// scanned; if distStart already lies past it, no link is searched.
			distEnd = distStart
			while (distEnd < roads.size) {
				if (roadDist[roads[distEnd].cost] >= distCutlineFromTrustMatching) break
				++distEnd
			}
		} else {
			distEnd = 0
			while (distEnd < roads.size) {
				if (roadDist[roads[distEnd].cost] >= 30) {
					break
				}
				++distEnd
			}
		}
		for (i in distStart until distEnd) {
			val road = roads[i]

			val prevRoad = if (i > 0) roads[i - 1] else null
			val postRoad = if (i < roads.size - 1) roads[i + 1] else null

			// Only links on the current floor, or next to a link on it, are searched.
			val bFloorRoadline: Boolean = road.roadName!!.name == gpsData.indoorLocInfo!!.floorDisplayName
					 || (prevRoad != null && prevRoad.roadName!!.name == gpsData.indoorLocInfo!!.floorDisplayName)
					 || (postRoad != null && postRoad.roadName!!.name == gpsData.indoorLocInfo!!.floorDisplayName)

			var maxCandidate: MatchingCandidate? = null
			var doubtfulCandidate: MatchingCandidate? = null
			if (bFloorRoadline) {
				// Shape points from road.cost to road.width form the link's segments; point r + 1
				// is read, so road.width must be a valid point index.
				for (r in road.cost until road.width) {
					segment.start.x = roadLine.points[r].x
					segment.start.y = roadLine.points[r].y
					segment.end.x = roadLine.points[r + 1].x
					segment.end.y = roadLine.points[r + 1].y
					mbrSegment.set(segment.start.x, segment.start.y, segment.end.x, segment.end.y)

					// The cheap box test runs before the projection.
					if (!GeometryUtil.intersects(mbrGps, mbrSegment)) continue

					optProjector.project(gpsData.pos, segment)
					// Segments whose projection lies farther from the fix than the search distance
					// are dropped.
					if (optProjector.distance > distance) continue

					// Passing the x difference first gives a bearing from +y toward +x; for
					// example, a segment pointing along +x gives 90.
					val segmentAngle = GeometryUtil.radiansToDegrees(
						atan2((segment.end.x - segment.start.x).toDouble(), (segment.end.y - segment.start.y).toDouble())
					)
					// Route distance to the projected point: the cumulative distance at point r
					// plus the offset from point r.
					var segmentDist = roadDist[r].toDouble()
					segmentDist += GeometryUtil.distanceOfNumbers(roadLine.points[r].x, roadLine.points[r].y,
						optProjector.point.x, optProjector.point.y)

					// After the first real match, scoreSectionDist is taken relative to the last
					// segment's elect; with no history or an Init last segment, it is the absolute
					// route distance.
					val preElec = if (lastSegment != null && lastSegment.matchingSt != KNMapMatchingSt.KNMapMatchingSt_Init) lastSegment.electDistFromS else null
					var scoreDist = optProjector.distance
					var scoreHeadingAngle = GeometryUtil.angleDifference(gpsData.angle, segmentAngle)
					val scoreSectionDist =
						if (preElec != null) (segmentDist - preElec)
						else segmentDist

					// Candidates heading more than 155 degrees away from the fix are skipped.
					if (155 < Math.abs(scoreHeadingAngle)) continue

					val candidate = MatchingCandidate(
						r,
						optProjector.point,
						segmentAngle,
						optProjector.section,
						segmentDist.toInt(),
						Math.abs(scoreHeadingAngle).toInt(),
						scoreSectionDist.toInt(),
						scoreDist.toInt(),
						route.routeSource)

					if (maxCandidate == null || candidate.score > maxCandidate.score) {
						maxCandidate = candidate
					}
					// Apart from the link's top score, the best candidate whose section is 1 is
					// tracked separately.
					if (candidate.section == 1 && (doubtfulCandidate == null || doubtfulCandidate.score < candidate.score)) {
						doubtfulCandidate = candidate
					}
				}
			}

			if (maxCandidate != null) {
				if (candidatesFromGps == null) candidatesFromGps = ArrayList()

				// A section-1 candidate replaces the link's best when it scores above max minus
				// half of max's shortfall from 1000000. Example: with max 990000 the cut is
				// 985000, so a section-1 candidate at 986000 wins.
				if (doubtfulCandidate != null && doubtfulCandidate != maxCandidate) {
					val maxScore = maxCandidate.score
					if (doubtfulCandidate.score > maxScore - (1000000 - maxScore) * 0.5)
						maxCandidate = doubtfulCandidate
				}

				candidatesFromGps.add(maxCandidate)
			}
		}

		// sort candidates
		candidatesFromGps?.run {
			if (this.size > 1)
				sortWith(DescendingCandidateComparator<MatchingCandidate>())	//desc
		}

		return candidatesFromGps
	}

	/**
	 * Expects a non-empty list sorted by descending score, as findCandidates returns it;
	 * candidates far below the best are dropped, and the rest are reordered by group without
	 * losing score order within a group.
	 */
	fun filterCandidates(candidatesFromGps: ArrayList<MatchingCandidate>) {
		val bestCandidateScore = candidatesFromGps.first().score
		// Example: a best score of 996000 has a shortfall of 4000, so the cut is 994000; any score
		// of 998470 or more is kept regardless.
		candidatesFromGps.retainAll(StrictCandidateFilter(bestCandidateScore - (1000000 - bestCandidateScore) * 0.5))
		// Stable ranking in four groups: |distGap| under 30 with section 1 first, then |distGap|
		// under 30 only, then section 1 only, then the rest.
		candidatesFromGps.sortWith(Comparator { lMatching: MatchingCandidate, rMatching: MatchingCandidate ->
			val lMatchingScoreEnabled = Math.abs(lMatching.distGap) < 30
			val lMatchingScorePass = lMatching.section == 1
			val rMatchingScoreEnabled = Math.abs(rMatching.distGap) < 30
			val rMatchingScorePass = rMatching.section == 1

			val matchingScoreEnabled = if (lMatchingScoreEnabled && lMatchingScorePass) {
				if (rMatchingScoreEnabled && rMatchingScorePass) 0 else -1
			} else if (lMatchingScoreEnabled) {
				if (rMatchingScoreEnabled && rMatchingScorePass) +1 else if (rMatchingScoreEnabled) 0 else -1
			} else if (lMatchingScorePass) {
				if (rMatchingScoreEnabled) +1 else if (rMatchingScorePass) 0 else -1
			} else {
				if (rMatchingScoreEnabled || rMatchingScorePass) +1 else 0
			}

			matchingScoreEnabled
		})
	}


	// Returns true when the candidate's link is not among the network matching candidates.
	fun isOffTrackPath(candidate: MatchingCandidate, networkMatchingPair: MatchingPair?): Boolean {

		// With no network pair, a candidate is never off track.
		networkMatchingPair?.let { data ->

			//이탈 준비 거리(10m) 미만이면 이탈 아님
			if (candidate.approachGap > 10 && data.valid) {

				// candidate.section indexes route.links; invalid network data counts as on track.
				val matchingLinkId = route.links!![candidate.section].linkId
				val isNearLink = data.run { hasCandidateForLink(matchingLinkId) }

				return !isNearLink
			}
			else {
				return false
			}
		}
		return false
	}
}
