/*
 * Applies a reroute response that carries a reason string, such as "DEVIATION", "TRAFFIC", "USER"
 * or a waypoint edit, to a KNDriveGuidance when invoked. It clears the route-checking flag, drops
 * responses for a trip the guidance no longer runs, and bumps only the trip's retry counter. An
 * error is reported as an unchanged route and may play a route-unchanged voice prompt. A non-empty
 * route list is matched against current GPS data. The matcher can carry over the current data
 * source when the first route inherits previous state. The new route is installed with fresh
 * timers. The delegate then hears either "unchanged" or "changed", depending on whether the join
 * result is SameRoute, and a matching voice prompt is played. Delegate callbacks are posted to the
 * main looper, while guidance state and voice playback run on the invoking thread.
 */
package com.brisavik.knsdk.guidance.knguidance

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteJoinResult
import kotlin.random.Random

/**
 * reason is the raw string that selects the analytics change code and is handed to every voice
 * guide this task plays.
 */
internal class RouteChangeTask(
        val guidance: KNDriveGuidance,
        val trip: KNTrip?,
        val error: KNError?,
        val reason: String,
        val routes: List<KNRoute>?,
        val joinResult: KNRouteJoinResult
) : () -> Unit {
    override fun invoke() {
        reroute()
    }

    private fun reroute() {
        guidance.isRouteChecking = false

        // Same stale-response rule as the out-of-route task: any trip mismatch, including a null
        // one, discards the response.
        if (guidance.trip == null || guidance.trip != trip) {
            return
        }

        // Unlike the out-of-route task, outOfRouteCnt is not touched here, and the error path
        // leaves isOutOfRouteNotified unchanged.
        guidance.trip!!.retryCnt += 1;

        if (error != null) {
            val guideStateDelegate = guidance.guideStateDelegate
            if (guideStateDelegate != null) {
                Handler(Looper.getMainLooper()).post(Runnable {
                    guideStateDelegate.guidanceRouteUnchangedWithError(guidance, error)
                })
            }

            // A voice prompt is attempted only when a voice delegate is set, and sndContainer must
            // then be non-null.
            if (guidance.voiceGuideDelegate != null) {
                // Random.nextInt(0, 2) yields 0 or 1, picking one of the two codes at random; when
                // the lookup returns null, nothing is played.
                val voiceCodeToPlay = 9 * 100 + 5 + Random.nextInt(0, 2) * 10000 // 905 or 10905
                val sndWaveData = guidance.sndContainer!!.sndDataWithCode(voiceCodeToPlay)
                if (sndWaveData != null) {
                    val knGuide_Voice = KNGuide_Voice(KNVoiceCode.KNVoiceCode_RouteUnchanged, KNVoiceDist.KNVoiceDist_None, reason, sndWaveData)
                    guidance.playVoiceGuide(knGuide_Voice, true)
                }
            }
        } else {
            guidance.isOutOfRouteNotified = false
            if (routes != null && !routes.isEmpty()) {
                val route0 = routes[0]
                val route1 = if (routes.size > 1) routes[1] else null
                val oldDualRouteMatcher = guidance.guidanceStatus
                // When the first route inherits previous state, the current guidanceDataSource
                // seeds the new matcher; otherwise null is passed, as in the out-of-route task.
                val prevSegInRoute = if (route0.inheritsPrevState) guidance.guidanceDataSource else null
                val newDualRouteMatcher = DualRouteMatcher(route0, route1, prevSegInRoute)
                newDualRouteMatcher.match(guidance.gpsData!!)
                // analytix
                var changeReasonCode = KNGuideRouteChangeReason.KNGuideRouteChangeReason_ValidGpsReceive.value
                if (joinResult != KNRouteJoinResult.KNRouteJoinResult_SameRoute) {
                    // For example, "TRAFFIC" with a non-SameRoute join gives DynamicChanged.value.
                    // WAYPOINT_CHG and WAYPOINT_DEL both map to ViaDeleted, and any other string
                    // gives 0.
                    changeReasonCode = when (reason) {
                        "DEVIATION" -> KNGuideRouteChangeReason.KNGuideRouteChangeReason_OutOfRoute.value
                        "TRAFFIC" -> KNGuideRouteChangeReason.KNGuideRouteChangeReason_DynamicChanged.value
                        "USER" -> KNGuideRouteChangeReason.KNGuideRouteChangeReason_UserReroute.value
                        "WAYPOINT_ADD" -> KNGuideRouteChangeReason.KNGuideRouteChangeReason_ViaAdded.value
                        "WAYPOINT_CHG" -> KNGuideRouteChangeReason.KNGuideRouteChangeReason_ViaDeleted.value
                        "WAYPOINT_DEL" -> KNGuideRouteChangeReason.KNGuideRouteChangeReason_ViaDeleted.value
                        else -> 0
                    }
                    // Only logRouteChange runs here, with no separate deviation log as in the
                    // out-of-route task.
                    guidance.logRouteChange(oldDualRouteMatcher?.primaryMatcher, newDualRouteMatcher.primaryMatcher, changeReasonCode)
                }
                guidance.initGuideWithRouteContainer(newDualRouteMatcher, joinResult == KNRouteJoinResult.KNRouteJoinResult_CantFindJoinPos)
                guidance.setDynamicTimerWithTimeInterval(300)
                guidance.setEtaRefreshTimeInterval()
                // delegate 호출
                val guideStateDelegate = guidance.guideStateDelegate
                if (guideStateDelegate != null) {
                    val nonNullRoutesOnGuide = guidance.routesOnGuide!!
                    val multiRouteInfo = guidance.multiRouteInfo

                    // A SameRoute join builds no location pair and reports unchanged followed by
                    // updated routes.
                    if (joinResult == KNRouteJoinResult.KNRouteJoinResult_SameRoute) {
                        Handler(Looper.getMainLooper()).post(Runnable {
                            guideStateDelegate.guidanceRouteUnchanged(guidance)
                            guideStateDelegate.guidanceDidUpdateRoutes(guidance, nonNullRoutesOnGuide, multiRouteInfo)
                        })
                    } else {
                        // The old location comes from the previous primary matcher's last matched
                        // segment: position, route, distances from start and road element index.
                        val oldSegmentInRoute = oldDualRouteMatcher!!.primaryMatcher
                        val oldLastSegment = oldSegmentInRoute.lastSegment!!
                        val oldMatchedPosition = oldLastSegment.gpsMatched!!.pos
                        val oldRoadElementIndex = oldLastSegment.electIdx
                        val oldElectDistFromS = oldLastSegment.electDistFromS
                        val oldElectRouteDist = oldLastSegment.electRouteDist
                        val oldKnLocation = KNLocation(oldMatchedPosition, oldSegmentInRoute.route, oldElectDistFromS, oldElectRouteDist, oldRoadElementIndex)
                        val newSegmentInRoute = newDualRouteMatcher.primaryMatcher
                        val newLastSegment = newSegmentInRoute.lastSegment!!
                        val newMatchedPosition = newLastSegment.gpsMatched!!.pos
                        val newRoadElementIndex = newLastSegment.electIdx
                        val newElectDistFromS = newLastSegment.electDistFromS
                        val newElectRouteDist = newLastSegment.electRouteDist
                        val newKnLocation = KNLocation(newMatchedPosition, newSegmentInRoute.route, newElectDistFromS, newElectRouteDist, newRoadElementIndex)
                        // The enum lookup runs inside the posted Runnable, so it happens on the
                        // main thread after this method has returned.
                        Handler(Looper.getMainLooper()).post(Runnable {
                            val oldRoute = oldKnLocation.route!!
                            val newRoute = newKnLocation.route!!
                            // throws NoSuchElementException when no reason has this code
                            val changeReason = KNGuideRouteChangeReason.values().first { it.value == changeReasonCode }
                            guideStateDelegate.guidanceRouteChanged(
                                    guidance, oldRoute, oldKnLocation, newRoute, newKnLocation, changeReason)
                            guideStateDelegate.guidanceDidUpdateRoutes(guidance, nonNullRoutesOnGuide, multiRouteInfo)
                        })
                    }
                }

                // The prompt follows the join result, RouteUnchanged for SameRoute and
                // RouteChanged otherwise, and plays whether or not a state delegate is set.
                if (guidance.voiceGuideDelegate != null) {
                    if (joinResult == KNRouteJoinResult.KNRouteJoinResult_SameRoute) {
                        val voiceCodeToPlay = 9 * 100 + 5 + Random.nextInt(0, 2) * 10000 // 905 or 10905
                        val sndWaveData = guidance.sndContainer!!.sndDataWithCode(voiceCodeToPlay)
                        if (sndWaveData != null) {
                            val knGuide_Voice = KNGuide_Voice(KNVoiceCode.KNVoiceCode_RouteUnchanged, KNVoiceDist.KNVoiceDist_None, reason, sndWaveData)
                            guidance.playVoiceGuide(knGuide_Voice, true)
                        }
                    } else {
                        // Same random choice between two codes as above, here for the
                        // route-changed prompt.
                        val voiceCodeToPlay = 9 * 100 + 4 + Random.nextInt(0, 2) * 10000 // 904 or 10904
                        val sndWaveData = guidance.sndContainer!!.sndDataWithCode(voiceCodeToPlay)
                        if (sndWaveData != null) {
                            val knGuide_Voice = KNGuide_Voice(KNVoiceCode.KNVoiceCode_RouteChanged, KNVoiceDist.KNVoiceDist_None, reason, sndWaveData)
                            guidance.playVoiceGuide(knGuide_Voice, true)
                        }
                    }
                }
            }
        }
    }
}
