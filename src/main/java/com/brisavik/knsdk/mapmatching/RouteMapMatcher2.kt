/*
 * Matches GPS fixes onto the polyline of a KNRoute and keeps a rolling history of MatchingResult
 * entries in the inherited segments list. match is the per-fix entry point. It picks a reference
 * fix (the network link result or the raw input), gathers one projection candidate per route link
 * with findCandidates, and orders them with filterCandidates. It then sets a KNMapMatchingSt from
 * score thresholds, toll and tunnel proximity, and jump checks. When no candidate survives, it
 * falls back to projectAhead dead-reckoning or reuses the last elect. segmentAt and segmentNear
 * replace the whole history with one synthesized Trusted result. currentGuide and position are
 * read from MatchingCache at construction and written back to it by match while holding a lock on
 * MatchingCache.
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
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min

/**
 * route, segments, currentSegment, currentGuide, position, path, secondaryPath and distance come
 * from RouteTracker. Almost every method dereferences route.shape with !!, so the route must carry
 * a shape, and most paths also need links and guides.
 */
class RouteMapMatcher2(aRoute: KNRoute, history: List<MatchingResult>?) : RouteTracker(aRoute, history) {
	// Simulated steps taken while the fix is invalid outside a tunnel; a valid fix resets it.
	private var nonTunnelSimulCnt = 0

	init {
		// 이력이 비어 있으면 최근 GPS로 Init 상태 결과를 하나 넣어 둔다.
		if (segments.size == 0) {
			// recentGpsData is read twice, once for the origin fix and once for the matched fix.
			// The !! throws if the GPS manager or its last fix is missing. With no candidate,
			// later code sees this entry as Init with a null elect.
			segments.add(
				MatchingResult(
					KNMapMatchingSt.KNMapMatchingSt_Init,
					KNSDK.sharedGpsManager()?.recentGpsData!!,
					KNSDK.sharedGpsManager()?.recentGpsData!!,
					null,
					null
				)
			)
		}

		// 공유 캐시에 남아 있는 링크/위치 복원
		currentGuide = MatchingCache.route
		// MatchingCache is written in step 10 of match, so reading it here carries the last stored
		// link and point into this new matcher.
		position = MatchingCache.offset
	}

	/**
	 * Builds a Trusted result placed exactly at cumulative distance routeDist along the polyline
	 * and makes it the only history entry. Example with dists [0, 100, 250] and routeDist 180: the
	 * scan stops at segIdx 1, ratio is (180-100)/150 ≈ 0.53, and the point is interpolated that
	 * far between points 1 and 2.
	 */
	override fun segmentAt(routeDist: Int): MatchingResult {
		val rawGpsData = KNGPSData()
		val lastSegment = segments.lastOrNull()

		var candidate: MatchingCandidate? = null

		// A routeDist outside 0..route.totalDist leaves candidate null, and the non-null assertion
		// below then throws.
		if (route.totalDist >= routeDist && routeDist >= 0) {
			val polyline = route.shape!!.polyline
			val dists = route.shape!!.polylineDist
			var segIdx = 0
			// Stops at the first segment whose end distance is at least routeDist. The count-1
			// bound keeps nextIdx a valid point index.
			while (segIdx < polyline.count - 1 && routeDist > dists[segIdx + 1]) {
				segIdx++
			}
			val nextIdx = segIdx + 1
			val segLen = dists[nextIdx] - dists[segIdx]

			// A zero-length segment (two equal cumulative distances) gives ratio 0 instead of
			// dividing by zero, so the point sits on the segment start.
			val ratio =
				if (segLen > 0)
					(routeDist - dists[segIdx]).toDouble() / segLen
				else
					0.0

			val x = (polyline.points[nextIdx].x - polyline.points[segIdx].x) * ratio + polyline.points[segIdx].x
			val y = (polyline.points[nextIdx].y - polyline.points[segIdx].y) * ratio + polyline.points[segIdx].y

			val m = MatchingCandidate(
				segIdx,                        // 세그먼트 시작 인덱스
				DoublePoint(x, y),             // 후보 포인트
				GeometryUtil.bearingIndex(
					polyline.points[segIdx],
					polyline.points[nextIdx]
				),
				1,
				routeDist,                     // 경로 기준 거리
				0,
				0,
				0,
				route.routeSource
			)

			m.locateOnRoute(route)
			candidate = m
		}

		val matched = candidate!!
		matched.locateOnRoute(route)

		rawGpsData.run {
			valid = true
			pos = matched.pos
			angle = matched.angle
			// Speed is taken from the last history entry. The init block guarantees at least one
			// entry at construction, and match always adds one after any clear.
			speed = lastSegment!!.gpsMatched.speed
			altitude = 0
			hdop = 0
			vdop = 0
			posTrust = true
			angleTrust = true
			speedTrust = true
			isOrigin = true
		}
		val matchingSt = KNMapMatchingSt.KNMapMatchingSt_Trusted
		val matchedGpsData = KNGPSData(rawGpsData)
		val segmentIdx = matched.idx
		route.moveToSegment(segmentIdx)

		val guides = route.guides
		if (guides != null) {
			guides.size
		}
		val guideList = route.guides
		if (guideList != null) {
			val guideCnt = guideList.size
			var guideIdx = 1
			while (guideIdx < guideCnt && segmentIdx >= guideList[guideIdx].link.cost) {
				guideIdx++
			}
		}

		val matchingResult = MatchingResult(
			matchingSt,
			rawGpsData,
			matchedGpsData,
			matched,
			null
		)

		// Clearing first makes this the only entry. The next match therefore uses it as
		// lastSegment, and findCandidates uses it as its Trusted reference for the search window.
		segments.also {
			it.clear()
			it.add(matchingResult)
		}
		return matchingResult
	}

	/**
	 * Like segmentAt, but the position comes from projectAhead moving simulSpeed over the elapsed
	 * time since the last matched fix, and the result carries simulSpeed as its speed.
	 */
	override fun segmentNear(simulSpeed: Int): MatchingResult {
		val rawGpsData = KNGPSData()
		val lastSegment = this.segments.lastOrNull()

		// With no history the interval is 0. projectAhead also starts at the first polyline point
		// in that case, because lastSegment is null.
		val timeInterval = if (lastSegment != null) {
			CalendarUtils.diffSeconds(rawGpsData.timestamp, lastSegment.gpsMatched.timestamp).toDouble()
		} else {
			0.0
		}
		val candidate = projectAhead(simulSpeed, timeInterval)

		candidate.locateOnRoute(route)
		rawGpsData.run {
			valid = true
			pos = candidate.pos
			angle = candidate.angle
			speed = simulSpeed
			altitude = 0
			hdop = 0
			vdop = 0
			posTrust = true
			angleTrust = true
			speedTrust = true
			isOrigin = true
		}
		val matchingSt = KNMapMatchingSt.KNMapMatchingSt_Trusted
		val matchedGpsData = KNGPSData(rawGpsData)
		val matchingResult = MatchingResult(
			matchingSt,
			rawGpsData,
			matchedGpsData,
			candidate,
			null
		)
		segments.also {
			it.clear()
			it.add(matchingResult)
		}

		return matchingResult
	}

	/**
	 * 직전 결과 위치에서 속도와 경과 시간만큼 경로를 따라 전진한 후보를 만든다.
	 * 1m 미만의 이동량은 distance에 누적해 다음 호출로 넘긴다.
	 */
	fun projectAhead(
		speed: Int,
		timeIntervalSec: Double
	): MatchingCandidate {
		val polyline = route.shape!!.polyline
		val aCumulative = route.shape!!.polylineDist
		val lastSegment = this.segments.lastOrNull()
		val electIdx: Int
		val elector: DoublePoint
		val surfaceSegmentIndex: Int
		val forwardDist: Int
		val roundedForwardDist: Int

		// An empty history or an Init last entry places the candidate at the first polyline point
		// with the first segment's bearing. That branch reads points[1], so the polyline needs at
		// least two points.
		if (lastSegment != null && lastSegment.matchingSt != KNMapMatchingSt.KNMapMatchingSt_Init) {
			// Example: speed 36 over 2 s with 0.4 carried in distance gives 36*2*10/36 + 0.4 =
			// 20.4. The candidate moves 20, and 0.4 stays in distance for the next call.
			val accumulated = speed * timeIntervalSec * 10 / 36 + distance
			distance = accumulated
			if (accumulated >= 1.0) {
				roundedForwardDist = accumulated.toInt()
				distance = accumulated - roundedForwardDist
				// Clamped to the last cumulative distance so the projection never runs past the
				// route end.
				forwardDist = min(
					lastSegment.electDistFromS + roundedForwardDist,
					aCumulative[polyline.count - 1]
				)

				// The scan starts at the last electIdx instead of 0 and only walks forward until
				// it reaches the segment containing forwardDist.
				var i = lastSegment.electIdx
				while (i < polyline.count - 1 && forwardDist > aCumulative[i + 1]) {
					i++
				}
				electIdx = i

				val nextIdx = electIdx + 1
				// A zero-length segment gives t = 0, which avoids dividing by zero.
				val denom = aCumulative[nextIdx] - aCumulative[electIdx]
				val t = if (denom > 0) {
					(forwardDist - aCumulative[electIdx]).toDouble() / denom
				} else {
					0.0
				}
				elector = DoublePoint(
					(polyline.points[nextIdx].x - polyline.points[electIdx].x) * t + polyline.points[electIdx].x,
					(polyline.points[nextIdx].y - polyline.points[electIdx].y) * t + polyline.points[electIdx].y
				)
				surfaceSegmentIndex = GeometryUtil.bearingIndex(
					polyline.points[electIdx],
					polyline.points[nextIdx]
				)
			} else {
				// Travel under 1 leaves the candidate on the last matched position and angle. The
				// fraction was already stored in distance on the line above, so it accumulates
				// across calls.
				forwardDist = lastSegment.electDistFromS
				electIdx = lastSegment.electIdx
				elector = DoublePoint(
					lastSegment.gpsMatched.pos.x,
					lastSegment.gpsMatched.pos.y
				)
				surfaceSegmentIndex = lastSegment.gpsMatched.angle
				roundedForwardDist = 0
			}
		} else {
			elector = DoublePoint(
				polyline.points[0].x.toDouble(),
				polyline.points[0].y.toDouble()
			)
			surfaceSegmentIndex = GeometryUtil.bearingIndex(
				polyline.points[0],
				polyline.points[1]
			)
			electIdx = 0
			forwardDist = 0
			roundedForwardDist = 0
		}

		// Uses the same argument order as the constructor call in findCandidates. This passes
		// section 1, forwardDist as distance from start, a zero angle gap, roundedForwardDist as
		// the moved distance, and a zero approach gap.
		val m = MatchingCandidate(
			electIdx,
			elector,
			surfaceSegmentIndex,
			1,
			forwardDist,
			0,
			roundedForwardDist,
			0,
			route.routeSource
		)

		m.locateOnRoute(route)
		return m
	}

	/**
	 * 후보를 채택하지 말아야 하는지 판단한다.
	 *
	 * @param aGpsData        현재 GPS 원본
	 * @param cur             현재 후보 매칭 결과
	 * @param prev            네트워크 링크 매칭 결과
	 * @param curSegmentIsNull 직전 결과가 없거나 Init 상태였는지 여부
	 * @return true면 이 후보는 버리고, false면 계속 사용 가능
	 */
	fun shouldRejectCandidate(
		aGpsData: KNGPSData,
		cur: MatchingCandidate,
		prev: MatchingPair?,
		curSegmentIsNull: Boolean
	): Boolean {
		// 기준점(확정 결과의 후보 또는 경로 시작점)과 현재 GPS 사이 거리
		val distToRefPos: Double = if (currentSegment != null) {
			// match assigns currentSegment only from a result whose elect is non-null, which is
			// why elect!! is used here.
			GeometryUtil.distanceBetween(
				aGpsData.pos,
				currentSegment!!.elect!!.pos
			)
		} else {
			// Until such a result exists, the reference is the first polyline point.
			GeometryUtil.distanceOfNumbers(
				aGpsData.pos.x,
				aGpsData.pos.y,
				route.shape!!.polyline.points[0].x,
				route.shape!!.polyline.points[0].y
			)
		}

		// A close candidate (approachGap at most 37) is kept unless it is both more than 40 away
		// from the reference and off by more than 160 in angle. Example: approachGap 20, distance
		// 60, angleGap 170 falls through to the later checks, while angleGap 90 is kept. An
		// unknown GPS angle gives angleGap -1, which always passes this test.
		if (cur.approachGap <= 37 && (!(distToRefPos > 40.0) || cur.angleGap <= 160)) {
			return false
		}

		// When a network result exists, an invalid one accepts the candidate outright. A valid one
		// accepts only if it holds a candidate for the candidate's route link.
		if (prev != null) {
			if (!prev.valid) {
				return false
			}
			if (prev.hasCandidateForLink(route.links!![cur.routeDist].linkId)) {
				return false
			}
		} else {
			var approachLimit = 40
			if (!curSegmentIsNull) {
				val dists = route.shape!!.polylineDist
				val curLink = route.links!![cur.routeDist]
				val prevLink = if (cur.routeDist > 0) {
					route.links!![cur.routeDist - 1]
				} else {
					null
				}
				val nextLink = if (cur.routeDist < route.links!!.size - 1) {
					route.links!![cur.routeDist + 1]
				} else {
					null
				}

				// 현재 링크가 터널이거나, 앞뒤 터널 링크와 50m 이내인지
				val nearTunnel = if (curLink.speedClass != 2.toByte() && curLink.speedClass != 4.toByte()) {
					if (prevLink != null
						&& (prevLink.speedClass == 2.toByte() || prevLink.speedClass == 4.toByte())
						&& cur.distFromS - dists[prevLink.width] < 50
					) {
						true
					} else {
						nextLink != null
								&& (nextLink.speedClass == 2.toByte() || nextLink.speedClass == 4.toByte())
								&& dists[nextLink.cost] - cur.distFromS < 50
					}
				} else {
					true
				}

				val curGuide = route.guides!![cur.sectionIndex]
				val prevGuide = if (cur.sectionIndex > 0) {
					route.guides!![cur.sectionIndex - 1]
				} else {
					null
				}
				if (curGuide.discountSchedule != null) {
					curGuide.link == nextLink
				}
				if (prevGuide?.discountSchedule != null) {
					prevGuide.link == curLink
				}

				val distFromS = cur.distFromS
				val angleLimit: Int
				// Outside the current link's span widened by 50 on each side, or near a tunnel,
				// the limits relax to approach 150 and angle 45. Otherwise they stay at 40 and 30.
				// Example: a link spanning 500..800 with distFromS 870 gets the relaxed limits.
				if (!(distFromS >= dists[curLink.cost] - 50 && distFromS <= dists[curLink.width] + 50) || nearTunnel) {
					approachLimit = 150
					angleLimit = 45
				} else {
					angleLimit = 30
				}

				// The GPS point and the candidate point are appended only to compare headings.
				// They are removed again so this check leaves both paths as they were. A candidate
				// is kept if either the overall heading or the recent turn direction differs by
				// less than angleLimit.
				if (cur.approachGap < approachLimit) {
					path.addPoint(aGpsData.pos)
					secondaryPath.addPoint(cur.pos)
					path.updateHeading()
					secondaryPath.updateHeading()
					val overallDiff = abs(GeometryUtil.angleDifference(path.heading, secondaryPath.heading))
					val recentDiff = abs(GeometryUtil.angleDifference(path.turnDirection, secondaryPath.turnDirection))

					// 비교용으로 넣은 점은 다시 뺀다.
					val pathSize = path.points.size
					if (pathSize > 1) {
						path.points.removeAt(pathSize - 1)
					}
					val secondarySize = secondaryPath.points.size
					if (secondarySize > 1) {
						secondaryPath.points.removeAt(secondarySize - 1)
					}
					if (overallDiff < angleLimit || recentDiff < angleLimit) {
						return false
					}
				}
			} else {
				// On the first fix, a candidate is accepted unless the GPS is more than startGap +
				// 40 from the route start. Example: startGap 30 and a GPS 80 away gives 80 > 70,
				// so it is rejected.
				if (!(GeometryUtil.distanceOfIntPoints(aGpsData.intPos, route.shape!!.polyline.points[0]) > route.startGap + 40)) {
					return false
				}
			}
		}
		// Reaching here means no acceptance test passed, so the candidate is rejected.
		return true
	}

	/**
	 * Returns the new result together with a flag. The flag is true when there was no previous
	 * entry or the new result is not isSameAs the previous last entry.
	 */
	fun match(aGpsData: KNGPSData): Pair<MatchingResult, Boolean> {
		val previous: MatchingPair? = KNSDK.sharedNetworkLinkManager()?.result

		val lastSegment = segments.lastOrNull()
		val aGpsOrigin: KNGPSData
		val aGpsMatched: KNGPSData

		var resultCandidate: MatchingCandidate? = null
		var doubtfulCandidate: MatchingCandidate? = null

		// ======================================================
		// 1) 네트워크 링크 매칭 결과가 있으면 그 GPS를 기준으로 사용
		//    없으면 입력 GPS를 그대로 사용
		// ======================================================
		if (previous != null) {
			aGpsOrigin = KNGPSData(previous.gpsOrigin)
			aGpsMatched =
				if ((previous.originCandidate?.cost ?: 0) >= 994629) {
					KNGPSData(previous.gpsMatched)
				} else {
					KNGPSData(previous.gpsOrigin)
				}
		} else {
			aGpsOrigin = KNGPSData(aGpsData)
			aGpsMatched = KNGPSData(aGpsData)
		}

		// 기본 상태값
		var matchingStatus: KNMapMatchingSt = lastSegment?.matchingSt ?: KNMapMatchingSt.KNMapMatchingSt_Init

		// ======================================================
		// 2) 직전 segment가 없거나 Init이면 "처음 시작"으로 간주
		// ======================================================
		val curSegmentIsNull =
			(lastSegment == null || lastSegment.matchingSt == KNMapMatchingSt.KNMapMatchingSt_Init)

		// ======================================================
		// 3) 현재 GPS가 정상 위치 데이터인 경우
		// ======================================================
		if (aGpsData.valid) {
			// 이전 segment와 위치/각도/속도가 같으면 후보 재생성 불필요
			if (lastSegment == null
				|| !GeometryUtil.isSameDoublePoint(aGpsOrigin.pos, lastSegment.gpsOrigin.pos)
				|| lastSegment.gpsOrigin.angle != aGpsData.angle
				|| lastSegment.gpsOrigin.speed != aGpsData.speed
			) {
				// ======================================================
				// 3-1) 현재 위치 기준으로 후보 링크 탐색
				//      1차: 작은 반경(38m)
				//      2차: 실패시 큰 반경(500m)
				// ======================================================
				var candidates = findCandidates(aGpsOrigin, 38)

				// A best score under 986274 also triggers the 500 search, and its result replaces
				// the small-radius list. If that search finds nothing, candidates is null.
				if (candidates == null || candidates.first().score < 986274) {
					candidates = findCandidates(aGpsOrigin, 500)

					if (candidates == null) {
						// 초기 상태면 경로 시작점 오차만큼 반경을 넓혀 한 번 더 탐색
						val last = segments.lastOrNull()
						if (last == null || last.matchingSt == KNMapMatchingSt.KNMapMatchingSt_Init) {
							// Example: startGap 800 searches 838, and startGap 3000 is capped at
							// 2000. startGap 400 gives 438, which is not over 500, so no third
							// search is made.
							val aInit = route.startGap + 38
							if (aInit > 500) {
								candidates = findCandidates(aGpsOrigin, min(aInit, 2000))
							}
						}
					}
				}

				if (candidates != null) {
					for (k in candidates) {
						k.locateOnRoute(route)
					}

					filterCandidates(candidates)

					// 3-2) 첫 번째 후보를 대표 후보로 선택
					doubtfulCandidate = candidates.first()
					doubtfulCandidate.locateOnRoute(route)

					// ======================================================
					// 3-3) 후보 링크가 톨게이트이거나
					//      앞뒤 톨게이트 링크와 200m 이내인지 확인
					// ======================================================
					val prevRouteLink = route.links!![max(doubtfulCandidate.routeDist - 1, 0)]
					val nextRouteLink = route.links!![min(doubtfulCandidate.routeDist + 1, route.links!!.size - 1)]
					val tollValue: Int
					if (!route.links!![doubtfulCandidate.routeDist].isToll) {
						// Example: the previous toll link ends at cumulative 2000, so a candidate
						// at 2150 (< 2200) is in the toll area.
						if (prevRouteLink.isToll
							&& doubtfulCandidate.distFromS < route.shape!!.polylineDist[prevRouteLink.width] + 200
						) {
							tollValue = 1
						} else if (nextRouteLink.isToll) {
							tollValue = if (doubtfulCandidate.distFromS > route.shape!!.polylineDist[nextRouteLink.cost] - 200) {
								1
							} else {
								0
							}
						} else {
							tollValue = 0
						}
					} else {
						tollValue = 1
					}

					// ======================================================
					// 3-4) 후보 점수(score) 기반으로 상태 판단
					// ======================================================
					when {
						doubtfulCandidate.score >= 998074 -> {
							matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Trusted
						}

						doubtfulCandidate.score >= 994629 -> {
							matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Doubtful
						}

						// 초기 상태가 아니고 톨게이트 구간이면 미매칭 처리
						!curSegmentIsNull && tollValue != 0 -> {
							matchingStatus = KNMapMatchingSt.KNMapMatchingSt_UnMatched
							doubtfulCandidate = null
						}

						// 원본 GPS면 버리지 않아도 되는 첫 후보를 찾는다.
						aGpsOrigin.isOrigin -> {
							doubtfulCandidate = null
							for (k in candidates) {
								k.locateOnRoute(route)
								if (!shouldRejectCandidate(aGpsOrigin, k, previous, curSegmentIsNull)) {
									doubtfulCandidate = k
									break
								}
							}
							if (doubtfulCandidate != null) {
								if (curSegmentIsNull) {
									matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Init
									doubtfulCandidate = null
								} else {
									matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Doubtful
								}
							} else {
								matchingStatus = KNMapMatchingSt.KNMapMatchingSt_OutOfRoute
							}
						}

						else -> {
							matchingStatus = if (curSegmentIsNull) {
								KNMapMatchingSt.KNMapMatchingSt_Init
							} else {
								KNMapMatchingSt.KNMapMatchingSt_Doubtful
							}
							doubtfulCandidate = null
						}
					}

					// ======================================================
					// 3-5) 대표 후보가 결정되고 원본 GPS면
					//      GPS 궤적과 후보 궤적에 점 추가
					// ======================================================
					if (doubtfulCandidate != null && aGpsOrigin.isOrigin) {
						path.addPoint(aGpsOrigin.pos)
						secondaryPath.addPoint(doubtfulCandidate.pos)

						path.trimPath()
						secondaryPath.trimPath()
					}
				} else {
					// ======================================================
					// 4) 현재 위치 기준으로 어떤 후보 링크도 찾지 못한 경우
					// ======================================================
					val firstSegment = if (segments.size > 0) segments.first() else null
					// The oldest entry is the reference. After a Trusted or Arrived result it is
					// that result, because step 12 clears the history before adding. With no
					// history, Int.MAX_VALUE makes every distance test exceed 40.
					val distToRefPos: Number = if (firstSegment != null) {
						GeometryUtil.distanceBetween(
							firstSegment.gpsMatched.pos,
							aGpsOrigin.pos
						)
					} else {
						Int.MAX_VALUE
					}

					if (previous != null) {
						matchingStatus = if (previous.valid && distToRefPos.toInt() > 40) {
							KNMapMatchingSt.KNMapMatchingSt_OutOfRoute
						} else if (curSegmentIsNull) {
							KNMapMatchingSt.KNMapMatchingSt_Init
						} else {
							KNMapMatchingSt.KNMapMatchingSt_Doubtful
						}
					} else if (curSegmentIsNull) {
						if (segments.size > 0) {
							val first = segments.first()
							val distFromT = GeometryUtil.distanceBetween(
								aGpsOrigin.pos,
								first.gpsOrigin.pos
							)
							val timeFromT = CalendarUtils.diffSeconds(
								aGpsOrigin.timestamp,
								first.gpsOrigin.timestamp
							)
							// The start is abandoned only when the fix is more than 100 from the
							// first entry and more than 10 s later. Clearing the history makes
							// this result the new oldest entry.
							if (distFromT > 100.0 && timeFromT > 10.0f) {
								matchingStatus = KNMapMatchingSt.KNMapMatchingSt_OutOfRoute
								segments.clear()
							} else {
								matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Init
							}
						} else {
							matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Init
						}
					} else if (distToRefPos.toInt() > 40) {
						matchingStatus = KNMapMatchingSt.KNMapMatchingSt_OutOfRoute
					} else {
						matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Doubtful
					}
					doubtfulCandidate = null
				}
			} else {
				// An unchanged fix builds no new candidate, and step 9 reuses the last elect.
				doubtfulCandidate = null
			}

			// ======================================================
			// 5) 후보가 뒤로 갔거나 너무 멀리 앞서간 경우 확인
			// ======================================================
			var extraDist = 0
			if (doubtfulCandidate != null && !curSegmentIsNull) {
				// A negative gap means the candidate lies behind the last elect. Example: -600
				// while Trusted gives OutOfRoute. -100 gives Doubtful with extraDist 100, which
				// the arrival check adds to the last elect's distance.
				if (doubtfulCandidate.distGap < 0) {
					if (doubtfulCandidate.distGap <= -500 && matchingStatus == KNMapMatchingSt.KNMapMatchingSt_Trusted) {
						matchingStatus = KNMapMatchingSt.KNMapMatchingSt_OutOfRoute
						extraDist = 0
					} else {
						matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Doubtful
						extraDist = 0 - doubtfulCandidate.distGap
					}
					doubtfulCandidate = null
				} else {
					val trustedSegment = if (segments.size > 0
						&& segments.first().matchingSt == KNMapMatchingSt.KNMapMatchingSt_Trusted
					) {
						segments.first()
					} else {
						null
					}
					if (trustedSegment != null) {
						val elapsed = CalendarUtils.diffSeconds(aGpsOrigin.timestamp, trustedSegment.gpsOrigin.timestamp)
						// Example: speed 50 and 10 s elapsed give max(60, 200) * 10 * 0.28 = 560.
						// A candidate more than 560 ahead of the trusted elect must be confirmed
						// by the held entries below.
						val maxMove = max(trustedSegment.gpsOrigin.speed + 10, 200) * elapsed * 0.28
						if (doubtfulCandidate.distFromS - trustedSegment.elect!!.distFromS > maxMove) {
							// 보류된 후보들이 같은 방향으로 연속해서 앞서갔는지 확인
							var timestamp = aGpsOrigin.timestamp
							var idx = segments.size - 1
							var jumpCnt = 0
							var jumpSum = 0
							var confirmed = false
							// Walks back from the newest entry while each one has a doubtfulElect.
							// The walk stops at a held candidate that is ahead of this one or too
							// far behind it. Five steps whose gaps sum to at least 50 confirm the
							// jump.
							while (idx > -1) {
								val segment = segments[idx]
								val held = segment.doubtfulElect ?: break
								val interval = CalendarUtils.diffSeconds(timestamp, trustedSegment.gpsOrigin.timestamp)
								val allowed = max(segment.gpsOrigin.speed + 10, 200) * interval * 0.28
								val gap = doubtfulCandidate.distFromS - held.distFromS
								if (gap < 0 || !(gap < allowed)) {
									break
								}
								jumpCnt++
								jumpSum += gap
								if (jumpCnt >= 5 && jumpSum >= 50) {
									confirmed = true
									break
								}
								timestamp = segment.gpsOrigin.timestamp
								idx--
							}
							// An unconfirmed jump keeps the candidate only as resultCandidate and
							// leaves the result without an elect.
							if (!confirmed) {
								matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Doubtful
								resultCandidate = doubtfulCandidate
								doubtfulCandidate = null
							}
						}
					}
				}
			}

			if (doubtfulCandidate != null) {
				aGpsMatched.pos = doubtfulCandidate.pos
				// The matched angle takes the candidate angle only when isHeadingAligned agrees.
				// Otherwise it keeps the reference fix's angle.
				aGpsMatched.angle = if (isHeadingAligned(this, doubtfulCandidate)) doubtfulCandidate.angle else aGpsMatched.angle
			}

			// ======================================================
			// 6) 도착 판단
			// ======================================================
			if (doubtfulCandidate != null) {
				// Arrival requires being within 20 of the total distance and in the last guide
				// section.
				if (doubtfulCandidate.distFromS > route.totalDist - 20) {
					if (doubtfulCandidate.sectionIndex == route.guides!!.size - 1) {
						matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Arrived
					}
				}
			} else if (extraDist > 0 && lastSegment?.elect != null) {
				// A backward candidate can still count as arrival when the last elect plus the
				// backward gap is within 20 of the end.
				if (lastSegment.elect!!.distFromS + extraDist > route.totalDist - 20) {
					matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Arrived
				}
			} else if (matchingStatus == KNMapMatchingSt.KNMapMatchingSt_OutOfRoute) {
				// An off-route fix within 20 of the last guide's point also counts as arrived.
				if (GeometryUtil.distanceOfIntPoints(
						aGpsOrigin.intPos,
						route.pointOfGuide(route.guides!!.last())
					) < 20.0
				) {
					matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Arrived
				}
			}
			nonTunnelSimulCnt = 0
		} else {
			// ======================================================
			// 7) 현재 입력 GPS 자체가 invalid한 경우 (터널, 음영지역 등)
			//    Init 상태일 때만 후보 재탐색을 시도
			// ======================================================
			if (lastSegment == null
				|| !GeometryUtil.isSameDoublePoint(aGpsOrigin.pos, lastSegment.gpsOrigin.pos)
				|| lastSegment.gpsOrigin.angle != aGpsData.angle
				|| lastSegment.gpsOrigin.speed != aGpsData.speed
			) {
				// With an invalid fix, candidates are searched only while still in Init, using the
				// same radius ladder as the valid branch.
				if (matchingStatus == KNMapMatchingSt.KNMapMatchingSt_Init) {
					var candidates = findCandidates(aGpsOrigin, 38)

					if (candidates == null || candidates.first().score < 986274) {
						candidates = findCandidates(aGpsOrigin, 500)

						if (candidates == null) {
							val last = segments.lastOrNull()
							if (last == null || last.matchingSt == KNMapMatchingSt.KNMapMatchingSt_Init) {
								val aInit = route.startGap + 38
								if (aInit > 500) {
									candidates = findCandidates(aGpsOrigin, min(aInit, 2000))
								}
							}
						}
					}

					if (candidates != null) {
						filterCandidates(candidates)
						doubtfulCandidate = candidates.first()
						doubtfulCandidate.locateOnRoute(route)

						// Unlike the valid branch, a confirmed jump here becomes Doubtful. An
						// unconfirmed one stays Init with the candidate kept in resultCandidate.
						if (doubtfulCandidate.score >= 998074) {
							// 보류된 후보들이 연속해서 같은 방향으로 이어졌는지 확인
							var timestamp = aGpsOrigin.timestamp
							var idx = segments.size - 1
							var jumpCnt = 0
							var jumpSum = 0
							var confirmed = false
							while (idx > -1) {
								val segment = segments[idx]
								val held = segment.doubtfulElect ?: break
								val interval = CalendarUtils.diffSeconds(timestamp, segment.gpsOrigin.timestamp)
								val allowed = max(segment.gpsOrigin.speed + 10, 200) * interval * 0.28
								val gap = doubtfulCandidate.distFromS - held.distFromS
								if (gap < 0 || !(gap < allowed)) {
									break
								}
								jumpCnt++
								jumpSum += gap
								if (jumpCnt >= 5 && jumpSum >= 50) {
									confirmed = true
									break
								}
								timestamp = segment.gpsOrigin.timestamp
								idx--
							}
							if (confirmed) {
								matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Doubtful
							} else {
								matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Init
								resultCandidate = doubtfulCandidate
								doubtfulCandidate = null
							}
						} else if (previous != null && previous.valid) {
							if (previous.hasCandidateForLink(
									route.links!![doubtfulCandidate.routeDist].linkId
								)
							) {
								matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Doubtful
							} else {
								matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Init
								doubtfulCandidate = null
							}
						} else {
							matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Init
							doubtfulCandidate = null
						}
					} else {
						doubtfulCandidate = null
					}
				} else {
					doubtfulCandidate = null
				}
			} else {
				doubtfulCandidate = null
			}

			if (doubtfulCandidate != null) {
				aGpsMatched.pos = doubtfulCandidate.pos
				aGpsMatched.angle = if (isHeadingAligned(this, doubtfulCandidate)) doubtfulCandidate.angle else aGpsMatched.angle
				nonTunnelSimulCnt = 0
			} else {
				// ======================================================
				// 8) 후보가 없으면 직전 결과에서 시뮬레이션으로 전진
				//    터널 구간이 아니면 최대 2번까지만
				// ======================================================
				when (matchingStatus) {
					// Dead-reckoning runs only from Trusted, Doubtful or Simulated. Other states
					// keep their status and fall to step 9.
					KNMapMatchingSt.KNMapMatchingSt_Trusted,
					KNMapMatchingSt.KNMapMatchingSt_Doubtful,
					KNMapMatchingSt.KNMapMatchingSt_Simulated -> {
						if (lastSegment != null) {
							val arDist = route.shape!!.polylineDist
							val curLink = route.links!![lastSegment.electRouteDist]
							val prevLink = if (lastSegment.electRouteDist > 0) {
								route.links!![lastSegment.electRouteDist - 1]
							} else {
								null
							}
							val nextLink = if (lastSegment.electRouteDist < route.links!!.size - 1) {
								route.links!![lastSegment.electRouteDist + 1]
							} else {
								null
							}

							// This is the inverse of the nearTunnel test in shouldRejectCandidate.
							// It is true when neither the current link nor a neighbour within 50
							// has speedClass 2 or 4.
							if (curLink.speedClass != 2.toByte() && curLink.speedClass != 4.toByte()
								&& (prevLink == null
										|| prevLink.speedClass != 2.toByte() && prevLink.speedClass != 4.toByte()
										|| lastSegment.electDistFromS - arDist[prevLink.width] >= 50)
								&& (nextLink == null
										|| nextLink.speedClass != 2.toByte() && nextLink.speedClass != 4.toByte()
										|| arDist[nextLink.cost] - lastSegment.electDistFromS >= 50)
							) {
								// Example: matched speed 50 simulates at 40. After two such steps
								// nothing is projected, but the status still becomes Simulated and
								// step 9 reuses the last elect.
								if (nonTunnelSimulCnt < 2) {
									val simulSpeed = lastSegment.gpsMatched.speed * 80 / 100
									val tDiffSecond = CalendarUtils.diffSeconds(
										aGpsOrigin.timestamp,
										lastSegment.gpsMatched.timestamp
									).toDouble()
									doubtfulCandidate = projectAhead(simulSpeed, tDiffSecond)
									nonTunnelSimulCnt = nonTunnelSimulCnt + 1
									KNLog(
										"===> 시뮬레이션 매칭(터널아님) : simulSpeed("
												+ simulSpeed + "), timeInterval(" + tDiffSecond + "), nonTunnelSimulCnt("
												+ nonTunnelSimulCnt + ")"
									)
								}
							} else {
								// Example: matched speed 10 gives 8, but a link speed of 60 raises
								// it to 60. The floor is 5. Setting the counter to 2 blocks
								// non-tunnel simulation afterwards until a valid fix or a found
								// candidate resets it.
								val speed = lastSegment.gpsMatched.speed * 80 / 100
								val simulSpeed = max(
									max(
										speed,
										route.links!![lastSegment.electRouteDist].speed.toInt()
									), 5
								)
								val tDiffSecond = CalendarUtils.diffSeconds(
									aGpsOrigin.timestamp,
									lastSegment.gpsMatched.timestamp
								).toDouble()
								doubtfulCandidate = projectAhead(simulSpeed, tDiffSecond)
								nonTunnelSimulCnt = 2
								KNLog(
									"===> 시뮬레이션 매칭(터널) : simulSpeed(" + simulSpeed + "), timeInterval(" + tDiffSecond + ")"
								)
							}
							if (doubtfulCandidate != null) {
								matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Simulated
								aGpsMatched.pos = doubtfulCandidate.pos
								aGpsMatched.angle = doubtfulCandidate.angle
							} else {
								matchingStatus = KNMapMatchingSt.KNMapMatchingSt_Simulated
							}
						}
					}
					else -> {
					}
				}
			}
		}

		// ======================================================
		// 9) 이번에 후보가 없으면 직전 결과의 후보를 이어 사용
		// ======================================================
		if (doubtfulCandidate == null && lastSegment != null) {
			if (lastSegment.elect != null) {
				doubtfulCandidate = lastSegment.elect

				// For UnMatched, OutOfRoute and Arrived, the matched fix keeps the current
				// reference position while the elect still points at the last candidate.
				when (matchingStatus) {
					KNMapMatchingSt.KNMapMatchingSt_UnMatched,
					KNMapMatchingSt.KNMapMatchingSt_OutOfRoute,
					KNMapMatchingSt.KNMapMatchingSt_Arrived -> {
					}
					else -> {
						aGpsMatched.pos = lastSegment.gpsMatched.pos
						aGpsMatched.angle = lastSegment.gpsMatched.angle
					}
				}
			}
		}

		// ======================================================
		// 10) 네트워크 매칭 후보가 충분히 강하고 선택된 후보와 같은 링크면
		//     현재 링크와 위치를 갱신하고 공유 캐시에 저장
		// ======================================================
		if (previous?.originCandidate != null
			&& doubtfulCandidate != null
			&& previous.originCandidate!!.cost >= 1000001
		) {
			// The cache is updated only when the network's strong candidate is on the chosen link
			// and that link differs from currentGuide. The lock keeps the route and offset pair
			// consistent with other holders of the MatchingCache lock.
			if (previous.originCandidate!!.link.linkId == route.links!![doubtfulCandidate.routeDist].linkId) {
				val guide = currentGuide
				if (guide == null || previous.originCandidate!!.link.linkId != guide.linkId) {
					synchronized(MatchingCache) {
						currentGuide = route.links!![doubtfulCandidate!!.routeDist]
						position = route.pointOfLink(currentGuide!!)

						MatchingCache.route = currentGuide
						MatchingCache.offset = position!!
					}
				}
			}
		}
		val matchingResult = MatchingResult(
			matchingStatus,
			aGpsOrigin,
			aGpsMatched,
			doubtfulCandidate,
			resultCandidate
		)

		// ======================================================
		// 11) 최종 후보의 score가 충분히 높으면 currentSegment로 확정
		// ======================================================
		if (matchingResult.elect != null) {
			// currentSegment is the distance reference that shouldRejectCandidate uses. Only an
			// elect with score 998074 or more replaces it.
			if (matchingResult.elect!!.score >= 998074) {
				currentSegment = matchingResult
			}
		}

		// ======================================================
		// 12) Trusted 또는 Arrived면 기존 segment 기록을 비움
		// ======================================================
		if (matchingResult.matchingSt == KNMapMatchingSt.KNMapMatchingSt_Trusted
			|| (matchingResult.matchingSt
					== KNMapMatchingSt.KNMapMatchingSt_Arrived)
		) {
			// Clearing before the add below leaves this result as the single entry and the new
			// Trusted reference for findCandidates' search window.
			segments.clear()
		}

		segments.add(matchingResult)

		// ======================================================
		// 13) 이전 결과와 달라졌으면 true
		// ======================================================
		val changed =
			(lastSegment == null) || !matchingResult.isSameAs(lastSegment)

		return Pair<MatchingResult, Boolean>(
			matchingResult,
			changed
		)
	}

	/**
	 * 현재 GPS 주변의 경로 링크별 최적 후보를 수집하고 정렬한다.
	 *
	 * @param aGpsData 반경 검색의 기준 GPS
	 * @param radiusM  후보를 찾을 반경(m)
	 * @return 반경 안에 들어오는 후보 목록. 없으면 null
	 */
	fun findCandidates(
		aGpsData: KNGPSData,
		radiusM: Int
	): ArrayList<MatchingCandidate>? {
		var linkIdx = 0

		// ======================================================
		// 1) GPS 반경 필터링용 MBR 생성
		// ======================================================
		val radius = radiusM.toDouble()
		// The box is a square of ±radius around the fix, used as a cheap pre-test before the exact
		// projection distance.
		val mbr = MBR(IntPoint(), IntPoint())
		mbr.min.x = (aGpsData.pos.x - radius).toInt()
		mbr.min.y = (aGpsData.pos.y - radius).toInt()
		mbr.max.x = (aGpsData.pos.x + radius).toInt()
		mbr.max.y = (aGpsData.pos.y + radius).toInt()

		// 세그먼트와 세그먼트 MBR은 재사용하는 임시 객체
		val segment = IntLine(IntPoint(), IntPoint())
		val segmentMbr = MBR(IntPoint(), IntPoint())
		// projector는 현재 GPS와 세그먼트 사이 최단 투영점을 계산함
		val projectionResult = PointProjector()

		val polyline = route.shape!!.polyline

		// 포인트별 누적거리 값
		val dists = route.shape!!.polylineDist

		// ======================================================
		// 2) 첫 segment가 Trusted일 때만 검색 범위 기준으로 사용
		// ======================================================
		var previous = segments.firstOrNull()
		// Only a Trusted oldest entry limits the search window. Anything else searches every link.
		if (previous != null && previous.matchingSt != KNMapMatchingSt.KNMapMatchingSt_Trusted) {
			previous = null
		}
		val current = segments.lastOrNull()

		// ======================================================
		// 3) 검색할 링크 구간 계산
		//    Trusted 위치가 있으면 경과 시간으로 이동 가능한 구간만 본다.
		// ======================================================
		val endIdx: Int
		if (previous != null) {
			val timeDiffSec = CalendarUtils.diffSeconds(
				aGpsData.timestamp,
				previous.gpsOrigin.timestamp
			) + 1.0

			// Example: trusted elect at 5000, speed 50, 3 s elapsed. The window runs from 4963 to
			// max(60, 200) * 4 * 0.28 + 6000 = 6224, where the +1.0 makes the time 4.
			val minDist = previous.electDistFromS - 37
			val aheadBase = previous.electDistFromS + 1000
			val maxDist = max(previous.gpsOrigin.speed + 10, 200) * timeDiffSec * 0.28 + aheadBase

			linkIdx = previous.electRouteDist
			// Walks back until a link starts before minDist. That link is included, so a fix just
			// behind the trusted point is still searched.
			while (linkIdx > 0) {
				if (dists[route.links!![linkIdx].cost] < minDist) {
					break
				}
				linkIdx--
			}

			// Walks forward to the first link starting at or beyond maxDist. endIdx is exclusive,
			// so that link is not searched.
			var lookAhead = linkIdx
			while (lookAhead < route.links!!.size) {
				if (dists[route.links!![lookAhead].cost] >= maxDist) {
					break
				}
				lookAhead++
			}
			endIdx = lookAhead
		} else {
			// 기준이 없으면 전체 경로에서 후보를 찾는다.
			endIdx = route.links!!.size
		}

		var candidates: ArrayList<MatchingCandidate>? = null

		// ======================================================
		// 4) 구간 내 링크마다 세그먼트를 순회하며 후보 계산
		// ======================================================
		while (linkIdx < endIdx) {
			val candidatesPerLink = route.links!![linkIdx]
			var segmentIndex = candidatesPerLink.cost
			val segmentEnd = candidatesPerLink.width
			// 본선 후보 중 가장 점수 높은 것
			var mainCandidate: MatchingCandidate? = null
			// 전체 후보 중 가장 점수 높은 것
			var bestCandidate: MatchingCandidate? = null

			while (segmentIndex < segmentEnd) {
				segment.start.x = polyline.points[segmentIndex].x
				segment.start.y = polyline.points[segmentIndex].y

				val nextIndex = segmentIndex + 1
				segment.end.x = polyline.points[nextIndex].x
				segment.end.y = polyline.points[nextIndex].y

				segmentMbr.set(
					segment.start.x,
					segment.start.y,
					segment.end.x,
					segment.end.y
				)

				// GPS 반경 MBR과 세그먼트 MBR이 겹치면 투영 후보를 만든다.
				if (GeometryUtil.intersects(mbr, segmentMbr)) {
					projectionResult.project(aGpsData.pos, segment)

					// The box overlap only says the segment may be near. The projected distance
					// must really be within radius.
					if (projectionResult.distance <= radius) {
						// 세그먼트 끝자락에서는 이전/다음 점을 참고해 방향을 구한다.
						val segmentAngle: Double = if (projectionResult.offset < 25.0 && polyline.count > 2) {
							if (segmentIndex == 0) {
								atan2(
									(polyline.points[segmentIndex + 2].x - segment.start.x).toDouble(),
									(polyline.points[segmentIndex + 2].y - segment.start.y).toDouble()
								)
							} else {
								atan2(
									(segment.end.x - polyline.points[segmentIndex - 1].x).toDouble(),
									(segment.end.y - polyline.points[segmentIndex - 1].y).toDouble()
								)
							}
						} else {
							atan2(
								(segment.end.x - segment.start.x).toDouble(),
								(segment.end.y - segment.start.y).toDouble()
							)
						}

						val directionInDeg = GeometryUtil.radiansToDegrees(segmentAngle)

						// 경로 시작부터 투영점까지의 거리
						val distFromS = GeometryUtil.distanceOfNumbers(
							polyline.points[segmentIndex].x,
							polyline.points[segmentIndex].y,
							projectionResult.point.x,
							projectionResult.point.y
						) + dists[segmentIndex]

						// GPS 진행방향과 세그먼트 방향의 각 차이
						val angleGap = if (aGpsData.angle >= 0) {
							abs(GeometryUtil.angleDifference(aGpsData.angle, directionInDeg))
						} else {
							-1
						}

						// cityType widens the tolerated approach. Example: cityType 4 removes 6,
						// so a distance of 20 becomes 14, and it never goes below 0.
						val approachGap =
							max(0.0, projectionResult.distance - candidatesPerLink.cityType * 3 / 2)

						// 직전 결과 위치에서 얼마나 이동했는지
						val distanceGap =
							if (current != null && current.matchingSt != KNMapMatchingSt.KNMapMatchingSt_Init) {
								distFromS - current.electDistFromS
							} else {
								distFromS
							}
						val matchingCandidate = MatchingCandidate(
							segmentIndex,
							projectionResult.point,
							directionInDeg,
							projectionResult.section,
							distFromS.toInt(),
							angleGap,
							distanceGap.toInt(),
							approachGap.toInt(),
							route.routeSource
						)

						if (bestCandidate == null || matchingCandidate.score > bestCandidate.score) {
							bestCandidate = matchingCandidate
						}

						if (matchingCandidate.section == 1
							&& (mainCandidate == null || mainCandidate.score < matchingCandidate.score)
						) {
							mainCandidate = matchingCandidate
						}
					}
				}
				segmentIndex = nextIndex
			}

			// ========================================================
			// 5) 링크마다 하나의 후보를 넣는다.
			//    본선 후보 점수가 최고 점수에 충분히 가까우면 본선 후보를 우선한다.
			// ========================================================
			if (bestCandidate != null) {
				if (candidates == null) {
					candidates = ArrayList<MatchingCandidate>()
				}
				// Example: best 990000 gives a margin of (1000000-990000) * 0.5 = 5000, so a main
				// candidate above 985000 replaces it for this link.
				if (mainCandidate != null && mainCandidate != bestCandidate) {
					val bestScore = bestCandidate.score
					if (mainCandidate.score > bestScore - (1000000 - bestScore) * 0.5) {
						bestCandidate = mainCandidate
					}
				}
				candidates.add(bestCandidate)
			}
			linkIdx++
		}

		if (candidates != null && candidates.size > 1) {
			candidates.sortWith(DescendingRouteComparator<MatchingCandidate>())
		}

		return candidates
	}

	/**
	 * Expects a non-empty list, which match guarantees because findCandidates returns null rather
	 * than an empty list. The threshold matches findCandidates' main-candidate margin. Example:
	 * best 990000 keeps candidates LooseCandidateFilter accepts for 985000.
	 */
	fun filterCandidates(candidates: ArrayList<MatchingCandidate>) {
		val oBestScore: Int = candidates.first().score
		candidates.retainAll(LooseCandidateFilter(oBestScore -
				(1000000 - oBestScore) * 0.5))
		// The List sort is stable, so candidates that compareCandidates ranks equal keep the order
		// they arrived in.
		candidates.sortWith(Comparator<MatchingCandidate> { first, second -> compareCandidates(first, second) })
	}

	companion object {

		fun isHeadingAligned(
			matcher: RouteMapMatcher2,
			candidate: MatchingCandidate
		): Boolean {
			// This is the remaining distance from the candidate to the end of its segment.
			val distToSegmentTail = if (candidate.idx < matcher.route.shape!!.polyline.count - 1) {
				matcher.route.shape!!.polylineDist[candidate.idx + 1] - candidate.distFromS
			} else {
				matcher.route.shape!!.polylineDist[candidate.idx]
			}
			val distFromSegmentStart = candidate.distFromS -
					matcher.route.shape!!.polylineDist[candidate.idx]

			// Within 20 of the segment end, when a next segment exists, the candidate angle must
			// be within 60 of that next segment's bearing.
			if (distToSegmentTail < 20 &&
				candidate.idx < matcher.route.shape!!.polyline.count - 2
			) {
				val segmentDirection = GeometryUtil.bearingIndex(
					matcher.route.shape!!.polyline.points[candidate.idx + 1],
					matcher.route.shape!!.polyline.points[candidate.idx + 2]
				)
				return abs(
					GeometryUtil.angleDifference(candidate.angle, segmentDirection)
				) <= 60
			}

			// Twenty or more from the segment start, or on the first two segments, counts as
			// aligned without any check.
			if (distFromSegmentStart >= 20 || candidate.idx <= 1) {
				return true
			}

			// Near the segment start, the candidate angle is compared with the previous segment's
			// bearing, again within 60.
			val segmentDirection = GeometryUtil.bearingIndex(
				matcher.route.shape!!.polyline.points[candidate.idx - 1],
				matcher.route.shape!!.polyline.points[candidate.idx]
			)
			return abs(
				GeometryUtil.angleDifference(candidate.angle, segmentDirection)
			) <= 60
		}

		// 이동거리 차이가 작고(100 미만) 본선인 후보를 앞에 둔다.
		fun compareCandidates(
			first: MatchingCandidate,
			second: MatchingCandidate
		): Int {
			val firstClose = abs(first.distGap) < 100
			val secondClose = abs(second.distGap) < 100
			val firstMain = first.section == 1
			val secondMain = second.section == 1

			// The ranks are close-and-main, then close only, then main only, then neither, and
			// equal ranks return 0. Example: distGap 50 on section 1 against distGap 150 on
			// section 1 returns -1.
			if (firstClose && firstMain) {
				return if (secondClose && secondMain) 0 else -1
			}

			if (firstClose) {
				return when {
					secondClose && secondMain -> 1
					secondClose -> 0
					else -> -1
				}
			}

			if (firstMain) {
				return when {
					secondClose -> 1
					secondMain -> 0
					else -> -1
				}
			}

			return if (!secondClose && !secondMain) 0 else 1
		}
	}
}
