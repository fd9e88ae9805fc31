/*
 * When a fail type is given, sends one RouteDisplayFailLog to the shared analytics log manager.
 * The log carries the first route's drkey and the shared connection's transId.
 */
package com.brisavik.knsdk.mapview

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.analytix.RouteDisplayFailLog
import com.brisavik.knsdk.common.network.analytixlog.KNRouteDisplayFailType
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

internal object RouteDisplayFailReporter : Function3<KNRouteDisplayFailType?, List<KNRoute>?, Boolean?, Unit> {

    override fun invoke(
        failType: KNRouteDisplayFailType?,
        routes: List<KNRoute>?,
        isChangeRoute: Boolean?
    ) {
        // A null fail type logs nothing; missing routes, an empty list or no connection become
        // empty strings through orEmpty.
        if (failType != null) {
            KNSDK
                .sharedAnalytixLogManager()
                ?.addLog(
                    RouteDisplayFailLog(
                        failType,
                        routes?.firstOrNull()?.drkey.orEmpty(),
                        KNSDK.sharedConnection()?.transId.orEmpty()
                    )
                )
        }
    }
}
