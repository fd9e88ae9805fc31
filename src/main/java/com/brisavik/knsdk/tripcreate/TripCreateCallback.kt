package com.brisavik.knsdk.tripcreate

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.trip.kntrip.KNTrip

class TripCreateCallback(val origin: KNPOI, val destination: KNPOI, val waypoints: List<KNPOI>?, val routeKey: String?, val callback: (KNError?, KNTrip?) -> Unit) : Function2<KNError?, String?, Unit> {
    override fun invoke(e: KNError?, s: String?) {
        if (e != null) {
            callback(e, null);
        } else {
            val n = KNTrip(origin, destination, waypoints, routeKey, s!!);
            callback(null, n);
        }
    }
}
