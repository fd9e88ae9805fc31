/*
 * Places indoor U-turn pins on the map for a route's indoor rotation points and takes them off
 * when the route is null. The receiver's indoorSafetyMarkers list holds the pins between calls, so
 * the null branch can remove what an earlier call added.
 */
package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.ui.manager.KNMapObjectFactory
import com.brisavik.knsdk.ui.manager.KNMapObjectFactory.KNRouteObjType

/** Shows indoor U-turn pins for the route's indoor rotation points, or removes them when there is no route. */
suspend fun KNComponentMapView.indoorUturnPinUpdater(aRoute: KNRoute?) {
    if (aRoute != null) {
        // Only main-direction entries whose code marks an indoor rotation point get a pin. Each
        // pin takes its position and road name from that entry.
        val list = aRoute.mainDirectionList().filter { it.rgCode == KNRGCode.KNRGCode_IndoorRotationPoint }
        if (list.isNotEmpty()) {
            indoorSafetyMarkers?.addAll(list.map {
                KNMapObjectFactory.createRoutePinMarker(
                    context, KNRouteObjType.ROUTE_UTURN_INDOOR, it.location.pos, it.location.roadName
                )
            })
        }
        indoorSafetyMarkers?.let {
            mapView.addMarkers(it)
        }
    } else {
        indoorSafetyMarkers?.forEach {
            mapView.removeMarker(it)
        }
        // Clearing after removal keeps the list in step with the map, so the next route starts
        // with no indoor pins.
        indoorSafetyMarkers?.clear()
    }
}
