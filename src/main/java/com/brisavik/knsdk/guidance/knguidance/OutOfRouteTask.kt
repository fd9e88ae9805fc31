/*
 * Applies the result of an out-of-route reroute request to a KNDriveGuidance when invoked. It
 * first clears the route-checking flag and drops the result if the guidance no longer runs the
 * trip the request was made for. An accepted result always bumps the trip's retry and out-of-route
 * counters. An error is reported to the state delegate as an unchanged route. A non-empty route
 * list is matched against the current GPS data, logged, installed as the new guidance route with
 * fresh timers, and reported as a route change. Guidance state is changed on the invoking thread,
 * while delegate callbacks are posted to the main looper.
 */
package com.brisavik.knsdk.guidance.knguidance

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteJoinResult

/**
 * Holds one reroute response; trip is the trip the request was issued for and is only used to
 * detect a stale response.
 */
internal class OutOfRouteTask(
        val guidance: KNDriveGuidance,
        val trip: KNTrip?,
        val error: KNError?,
        val routes: List<KNRoute>?,
        val joinResult: KNRouteJoinResult
) : () -> Unit {
    override fun invoke() {
        reroute()
    }

    private fun reroute() {
        // Cleared before the stale check, so even a discarded response ends the pending route
        // check.
        guidance.isRouteChecking = false

        // A response is stale when guidance has no trip or a different one, including when trip
        // here is null while guidance.trip is not.
        if (guidance.trip == null || guidance.trip != trip) {
            return
        }

        // Both counters rise once per accepted response, on the error path and the success path
        // alike.
        guidance.trip!!.retryCnt += 1;
        guidance.trip!!.outOfRouteCnt += 1;

        if (error != null) {
            // True after an error and false after a success, so the flag follows the outcome of
            // the latest accepted response.
            guidance.isOutOfRouteNotified = true
            val guideStateDelegate = guidance.guideStateDelegate
            if (guideStateDelegate != null) {
                // The delegate is read once into a local, so the posted Runnable calls that same
                // instance even if the field changes before the main looper runs it.
                Handler(Looper.getMainLooper()).post(Runnable {
                    guideStateDelegate.guidanceRouteUnchangedWithError(guidance, error)
                })
            }
        } else {
            guidance.isOutOfRouteNotified = false
            // With no error and a null or empty list, only the counters and the notified flag
            // change and no callback fires.
            if (routes != null && !routes.isEmpty()) {
                val route0 = routes[0]
                // A single route leaves the second slot null, and routes past the second are
                // ignored.
                val route1 = if (routes.size > 1) routes[1] else null
                // Captured before initGuideWithRouteContainer replaces it, so the previous
                // position can still be reported as the old location.
                val oldDualRouteMatcher = guidance.guidanceStatus
                val newDualRouteMatcher = DualRouteMatcher(route0, route1, null)
                // Matching gives the new primary matcher a last segment with a GPS-matched
                // position, which the delegate block below reads.
                newDualRouteMatcher.match(guidance.gpsData!!)
                // analytix
                guidance.logRouteChange(oldDualRouteMatcher?.primaryMatcher, newDualRouteMatcher.primaryMatcher, KNGuideRouteChangeReason.KNGuideRouteChangeReason_OutOfRoute.value)
                guidance.sendRouteDeviationAnalytixLogData(oldDualRouteMatcher?.primaryMatcher, newDualRouteMatcher.primaryMatcher)
                // The flag passed is true only when the join result is CantFindJoinPos.
                guidance.initGuideWithRouteContainer(newDualRouteMatcher, joinResult == KNRouteJoinResult.KNRouteJoinResult_CantFindJoinPos)
                guidance.setDynamicTimerWithTimeInterval(300)
                guidance.setEtaRefreshTimeInterval()
                val guideStateDelegate = guidance.guideStateDelegate
                if (guideStateDelegate != null) {
                    // Values are snapshotted here, before posting, so the main-thread callback
                    // sees the state of this reroute.
                    val nonNullRoutesOnGuide = guidance.routesOnGuide!!
                    val multiRouteInfo = guidance.multiRouteInfo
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
                    // Both callbacks share one Runnable, so route-changed is always delivered
                    // before routes-updated.
                    Handler(Looper.getMainLooper()).post(Runnable {
                        guideStateDelegate.guidanceRouteChanged(
                                guidance, oldKnLocation.route!!, oldKnLocation, newKnLocation.route!!, newKnLocation,
                                KNGuideRouteChangeReason.KNGuideRouteChangeReason_OutOfRoute
                        )
                        guideStateDelegate.guidanceDidUpdateRoutes(guidance, nonNullRoutesOnGuide, multiRouteInfo)
                    })
                }
            }
        }
    }
}
