/*
 * Wraps an optional route callback so it can be passed where a non-null three-argument
 * route-result function is required; a null callback turns every result into a no-op.
 */
package com.brisavik.knsdk.trip.kntrip

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteJoinResult

internal class ForwardingRouteCallback(
    private val callback: ((KNError?, List<KNRoute>?, KNRouteJoinResult) -> Unit)?,
) : (KNError?, List<KNRoute>?, KNRouteJoinResult) -> Unit {
    override fun invoke(error: KNError?, routeList: List<KNRoute>?, result: KNRouteJoinResult) {
        callback?.invoke(error, routeList, result)
    }
}
