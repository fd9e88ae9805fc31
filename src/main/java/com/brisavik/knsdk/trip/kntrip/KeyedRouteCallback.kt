/*
 * Forwards a route result to an optional callback after first calling requestQueue.cancel with its
 * label, so the queued request entry keyed by that label is handled first.
 */
package com.brisavik.knsdk.trip.kntrip

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteJoinResult

internal class KeyedRouteCallback(
    private val label: String,
    private val callback: ((KNError?, List<KNRoute>?, KNRouteJoinResult) -> Unit)?,
) : (KNError?, List<KNRoute>?, KNRouteJoinResult) -> Unit {
    override fun invoke(error: KNError?, routeList: List<KNRoute>?, result: KNRouteJoinResult) {
        // Runs even when callback is null, so the queue is still updated for fire-and-forget
        // requests.
        KNTrip.requestQueue.cancel(label)
        callback?.invoke(error, routeList, result)
    }
}
