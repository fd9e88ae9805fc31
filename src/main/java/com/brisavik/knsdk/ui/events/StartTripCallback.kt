/*
 * On success, stores the trip on the caller view, starts guidance with the view's route priority
 * and avoid option, and switches the view to DriveNormal. On error, it passes the trip and the
 * error to handleError.
 */
package com.brisavik.knsdk.ui.events

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.ui.view.KNNaviView
import com.brisavik.knsdk.ui.view.KNNaviViewState

class StartTripCallback(private val caller: KNNaviView, private val trip: KNTrip)
    : (KNError?, List<Any>?) -> Unit {
    override fun invoke(error: KNError?, _nothing: List<Any>?) {
        if (error != null) {
            caller.handleError(trip, error)
        } else {
            caller.trip = trip
            caller.guidance.startWithTrip(trip, caller.routePriority, caller.avoidOption)
            caller.setViewState(KNNaviViewState.DriveNormal)
        }
    }
}
