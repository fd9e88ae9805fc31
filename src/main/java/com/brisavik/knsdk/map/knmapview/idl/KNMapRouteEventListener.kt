/*
 * Single tap, double tap and long press on a route each pass the route and its index, so a
 * listener can tell which of several drawn routes was hit.
 */
package com.brisavik.knsdk.map.knmapview.idl

import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

/** Gestures on a drawn route, with the route's index among those drawn. */
interface KNMapRouteEventListener {
    fun onSingleTapped(mapView: KNMapView?, route: KNRoute, routeIndex: Int)
    fun onDoubleTapped(mapView: KNMapView?, route: KNRoute, routeIndex: Int)
    fun onLongPressed(mapView: KNMapView?, route: KNRoute, routeIndex: Int)
}
