/*
 * Adapts a trip-creation result, reported as an error and a transId, into the caller's callback
 * that takes an error and a trip.
 */
package com.brisavik.knsdk.tripcreate

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.trip.kntrip.KNTrip

class TripCreateCallback(val origin: KNPOI, val destination: KNPOI, val waypoints: List<KNPOI>?, val routeKey: String?, val callback: (KNError?, KNTrip?) -> Unit) : Function2<KNError?, String?, Unit> {
    /**
     * With no error, transId must be non-null or the !! throws. The trip reuses the route inputs
     * captured at construction.
     */
    override fun invoke(error: KNError?, transId: String?) {
        if (error != null) {
            callback(error, null);
        } else {
            val trip = KNTrip(origin, destination, waypoints, routeKey, transId!!);
            callback(null, trip);
        }
    }
}
