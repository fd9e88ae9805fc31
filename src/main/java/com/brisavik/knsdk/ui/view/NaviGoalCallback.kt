/*
 * Adapts a (KNError?, KNTrip?) callback so that a newly found trip becomes the navigation view's
 * new goal. The route settings of the trip now in guidance are kept, or default settings for the
 * view's car type are used. An error or a null trip is ignored.
 */
package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.trip.knrouteconfiguration.KNRouteConfiguration
import com.brisavik.knsdk.trip.kntrip.KNTrip

class NaviGoalCallback(private val naviView: KNNaviView) : ((KNError?, KNTrip?) -> Unit) {
    override fun invoke(error: KNError?, trip: KNTrip?) {
        if (error == null && trip != null) {
            // The current trip's routeConfig is reused when present; otherwise a new one is built
            // from the view's car type.
            val rpOption = naviView.guidance.trip?.routeConfig ?: KNRouteConfiguration(naviView.getCarType())
            trip.routeConfig = rpOption
            naviView.goToNewGoal(trip)
        }
    }
}
