/*
 * Matches fixes against one route with a single RouteMapMatcher and reports MatchingChanged when
 * that matcher flags a change.
 */
package com.brisavik.knsdk.mapmatching

import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.guidance.knroutecontainer.KNRouteContainerMatchingResult
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

class SingleRouteMatcher(val route: KNRoute, tracker: RouteTracker?) : RouteMatcher(), Cloneable {
    constructor(route: KNRoute): this(route, null)

    val matcher = RouteMapMatcher(route, tracker?.segments)

    override fun match(aGpsData: KNGPSData): KNRouteContainerMatchingResult {
        var ret = KNRouteContainerMatchingResult.KNRouteContainerMatchingResult_MatchingUnChanged

        // Only fixes carrying indoor location info are matched; all others return
        // MatchingUnChanged.
        if (aGpsData.indoorLocInfo != null && route != null) {
            val pair = matcher.matchPosition(aGpsData)
            val matchingResult = pair.first
            val flag = pair.second
            if (flag) {
                ret = KNRouteContainerMatchingResult.KNRouteContainerMatchingResult_MatchingChanged
            }
        }
        return ret
    }

    /**
     * Builds a fresh matcher for the same route without tracker segments.
     */
    public override fun clone(): Any {
        return SingleRouteMatcher(route, null)
    }
}
