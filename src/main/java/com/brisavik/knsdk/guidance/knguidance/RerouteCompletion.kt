/*
 * Applies the outcome of a route re-request to the running guidance, and is run as a plain
 * function once the request's callback fires. It first clears the pending-check flag and drops
 * results that belong to a trip other than the current one. On an error it only reports "route
 * unchanged" to the state delegate and plays a voice prompt. On success it matches the current GPS
 * fix against the new first and optional second routes, re-initializes guidance with that
 * container, and restarts the dynamic and ETA timers. It then posts route-changed or
 * route-unchanged callbacks to the main looper and plays the matching voice prompt. All state it
 * reads or changes lives on the shared KNDriveGuidance, while delegate callbacks run later on the
 * main thread.
 */
package com.brisavik.knsdk.guidance.knguidance

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.mapmatching.RouteTracker
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteJoinResult
import kotlin.jvm.internal.Ref
import kotlin.random.Random

/**
 * Holds one route response. timeIntervalRef is the same IntRef that RerouteRetryAction filled from
 * its server response, so its element is read here only when the timer is restarted.
 */
internal class RerouteCompletion(
    private val guidance: KNDriveGuidance,
    private val trip: KNTrip,
    private val error: KNError?,
    private val routes: List<KNRoute>?,
    private val joinResult: KNRouteJoinResult,
    private val timeIntervalRef: Ref.IntRef
) : Function0<Unit> {
    override fun invoke() {
        processRouteResult()
    }

    private fun processRouteResult() {
        val driveGuidance = guidance
        // Cleared before any check, so a stale, failed or empty response still ends the pending
        // route check.
        driveGuidance.isRouteChecking = false
        // A response whose trip is not equal (==) to the guidance's current trip is discarded
        // without counting a retry or touching guidance.
        if (driveGuidance.trip == null || (
                driveGuidance.trip == this.trip
            ).not()
        ) {
            return
        }
        val currentTrip = driveGuidance.trip!!
        // Counted for every response that reaches this point, errors included.
        currentTrip.retryCnt += 1
        val currentError = error
        if (currentError != null) {
            val guideStateDelegate = driveGuidance.guideStateDelegate
            // The delegate is captured now and called later on the main thread, so the callback
            // runs asynchronously to the voice prompt below.
            guideStateDelegate?.let { delegate ->
                Handler(Looper.getMainLooper())
                    .post {
                        notifyRouteUnchangedWithError(
                            delegate = delegate,
                            guidance = driveGuidance,
                            error = currentError
                        )
                    }
            }
            // A voice prompt is played only when a voice delegate is set, and sndContainer must
            // then be non-null.
            if (driveGuidance.voiceGuideDelegate != null) {
                val sndContainer = driveGuidance.sndContainer!!
                // Each sound code has two variants 10000 apart; one is picked at random.
                val index = Random.nextInt(from = 0, until = 2)
                // The offset gives sound code 905 or 10905; if that sound is missing, nothing is
                // played.
                val sndDataWithCode = sndContainer.sndDataWithCode(index * 10000 + 905) ?: return
                driveGuidance.playVoiceGuide(
                    KNGuide_Voice(
                        KNVoiceCode.KNVoiceCode_RouteUnchanged,
                        KNVoiceDist.KNVoiceDist_None,
                        "TRAFFIC",
                        sndDataWithCode
                    ),
                    true
                )
            }
            return
        }
        // Reset only when the response carries no error.
        driveGuidance.isOutOfRouteNotified = false
        val availableRoutes = this.routes
        // With no routes, the previous guidance, matcher and timers are all left as they were.
        if (availableRoutes == null || availableRoutes.isEmpty()) {
            return
        }
        val route = availableRoutes[0]
        // Only the first two routes are used: the first is the primary and the second, if present,
        // the secondary.
        val secondRoute = if (availableRoutes.size > 1) availableRoutes[1] else null
        // Read before initGuideWithRouteContainer, so the previous container is what gets logged
        // and passed to notifyRouteChanged.
        val guidanceStatus = driveGuidance.guidanceStatus
        // The previous guidance data source is carried into the new matcher only when the new
        // route has inheritsPrevState set.
        val routeMatcher = DualRouteMatcher(
            route,
            secondRoute,
            if (route.inheritsPrevState) driveGuidance.guidanceDataSource else null
        )
        // Matching the latest fix before installing the container gives its primary matcher a
        // lastSegment, which notifyRouteChanged reads. gpsData must be non-null here.
        val gpsData = driveGuidance.gpsData!!
        routeMatcher.match(gpsData)
        // A route change is logged for every join result except SameRoute.
        if (this.joinResult != KNRouteJoinResult.KNRouteJoinResult_SameRoute) {
            val primaryOldRoute = guidanceStatus?.primaryMatcher
            val primaryNewRoute = routeMatcher.primaryMatcher
            driveGuidance.logRouteChange(
                primaryOldRoute,
                primaryNewRoute,
                KNGuideRouteChangeReason.KNGuideRouteChangeReason_DynamicChanged.value
            )
        }
        // The second argument is true only for CantFindJoinPos; SameRoute and any other result
        // pass false.
        driveGuidance.initGuideWithRouteContainer(
            routeMatcher,
            this.joinResult == KNRouteJoinResult.KNRouteJoinResult_CantFindJoinPos
        )
        // The value is either the response's retry_time or the default of 300 set by
        // RerouteRetryAction.
        driveGuidance.setDynamicTimerWithTimeInterval(this.timeIntervalRef.element)
        driveGuidance.setEtaRefreshTimeInterval()
        val guideStateDelegate = driveGuidance.guideStateDelegate
        guideStateDelegate?.let { delegate ->
            val routesOnGuide = driveGuidance.routesOnGuide!!
            val multiRouteInfo = driveGuidance.multiRouteInfo
            when {
                // SameRoute reports "unchanged" plus a route update; every other join result
                // reports a change from the old matcher to the new one.
                this.joinResult == KNRouteJoinResult.KNRouteJoinResult_SameRoute -> {
                    Handler(Looper.getMainLooper()).post {
                        notifyRouteUnchangedAndUpdated(
                            delegate = delegate,
                            guidance = driveGuidance,
                            routesOnGuide = routesOnGuide,
                            multiRouteInfo = multiRouteInfo
                        )
                    }
                }

                else -> {
                    Handler(Looper.getMainLooper()).post {
                        notifyRouteChanged(
                            oldRouteContainer = guidanceStatus,
                            routeContainer = routeMatcher,
                            delegate = delegate,
                            guidance = driveGuidance,
                            routesOnGuide = routesOnGuide,
                            multiRouteInfo = multiRouteInfo
                        )
                    }
                }
            }
        }
        // Without a voice delegate the work ends here, after guidance and timers have already been
        // updated.
        if (driveGuidance.voiceGuideDelegate == null) {
            return
        }
        when {
            // The same SameRoute split applies to voice: 905 or 10905 with RouteUnchanged, and
            // otherwise 904 or 10904 with RouteChanged.
            this.joinResult == KNRouteJoinResult.KNRouteJoinResult_SameRoute -> {
                val sndContainer = driveGuidance.sndContainer!!
                val index = Random.nextInt(from = 0, until = 2)
                val sndDataWithCode = sndContainer.sndDataWithCode(index * 10000 + 905) ?: return
                driveGuidance.playVoiceGuide(
                    KNGuide_Voice(
                        KNVoiceCode.KNVoiceCode_RouteUnchanged,
                        KNVoiceDist.KNVoiceDist_None,
                        "TRAFFIC",
                        sndDataWithCode
                    ),
                    true
                )
            }

            else -> {
                val sndContainer = driveGuidance.sndContainer!!
                val index = Random.nextInt(from = 0, until = 2)
                val sndDataWithCode = sndContainer.sndDataWithCode(index * 10000 + 904) ?: return
                driveGuidance.playVoiceGuide(
                    KNGuide_Voice(
                        KNVoiceCode.KNVoiceCode_RouteChanged,
                        KNVoiceDist.KNVoiceDist_None,
                        "TRAFFIC",
                        sndDataWithCode
                    ),
                    true
                )
            }
        }
    }

    private companion object {
        /**
         * Forwards the request error to the delegate; it is called only on the main thread.
         */
        private fun notifyRouteUnchangedWithError(
            delegate: KNGuidance_GuideStateDelegate,
            guidance: KNDriveGuidance,
            error: KNError
        ) {
            delegate.guidanceRouteUnchangedWithError(
                guidance,
                error
            )
        }

        /**
         * Sends "unchanged" first, then the refreshed route list.
         */
        private fun notifyRouteUnchangedAndUpdated(
            delegate: KNGuidance_GuideStateDelegate,
            guidance: KNDriveGuidance,
            routesOnGuide: List<KNRoute>,
            multiRouteInfo: KNMultiRouteInfo?
        ) {
            delegate.guidanceRouteUnchanged(
                guidance
            )
            delegate.guidanceDidUpdateRoutes(
                guidance,
                routesOnGuide,
                multiRouteInfo
            )
        }

        /**
         * Builds the from and to KNLocation values from the lastSegment of the old and new primary
         * matchers. It requires the old container, both lastSegments and both routes to be
         * non-null.
         */
        private fun notifyRouteChanged(
            oldRouteContainer: DualRouteMatcher?,
            routeContainer: DualRouteMatcher,
            delegate: KNGuidance_GuideStateDelegate,
            guidance: KNDriveGuidance,
            routesOnGuide: List<KNRoute>,
            multiRouteInfo: KNMultiRouteInfo?
        ) {
            val oldRoute: RouteTracker = oldRouteContainer!!.primaryMatcher
            val fromGpsPos = oldRoute.lastSegment!!.gpsMatched.pos
            val fromRoute = oldRoute.route
            val fromElectDistFromStart = oldRoute.lastSegment!!.electDistFromS
            val fromElectRouteDistance = oldRoute.lastSegment!!.electRouteDist
            val fromElectIdx = oldRoute.lastSegment!!.electIdx
            val from = KNLocation(
                fromGpsPos,
                fromRoute,
                fromElectDistFromStart,
                fromElectRouteDistance,
                fromElectIdx
            )
            val newRoute = routeContainer.primaryMatcher
            val toGpsPos = newRoute.lastSegment!!.gpsMatched.pos
            val toRoute = newRoute.route
            val toElectDistFromStart = newRoute.lastSegment!!.electDistFromS
            val toElectRouteDistance = newRoute.lastSegment!!.electRouteDist
            val toElectIdx = newRoute.lastSegment!!.electIdx
            val to = KNLocation(
                toGpsPos,
                toRoute,
                toElectDistFromStart,
                toElectRouteDistance,
                toElectIdx
            )
            // The routes passed are the same ones stored in the two KNLocation values, and the
            // reason is always DynamicChanged.
            delegate.guidanceRouteChanged(
                guidance,
                from.route!!,
                from,
                to.route!!,
                to,
                KNGuideRouteChangeReason.KNGuideRouteChangeReason_DynamicChanged
            )
            // A change is always followed by the refreshed route list, as in the unchanged case.
            delegate.guidanceDidUpdateRoutes(
                guidance,
                routesOnGuide,
                multiRouteInfo
            )
        }
    }
}
