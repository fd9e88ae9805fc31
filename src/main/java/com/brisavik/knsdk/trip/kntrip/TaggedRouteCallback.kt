/*
 * Forwards route results to an optional callback, first calling requestQueue.cancel with its label
 * so the queued request entry for that label is updated.
 */
package com.brisavik.knsdk.trip.kntrip

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteJoinResult

internal class TaggedRouteCallback(
    private val label: String,
    private val callback: ((KNError?, List<KNRoute>?, KNRouteJoinResult) -> Unit)?,
) : (KNError?, List<KNRoute>?, KNRouteJoinResult) -> Unit {
    override fun invoke(error: KNError?, routeList: List<KNRoute>?, result: KNRouteJoinResult) {
        // Always runs before the callback, even when callback is null.
        KNTrip.requestQueue.cancel(label)
        callback?.invoke(error, routeList, result)
    }
}
