/*
 * Receives a tapped route with its index, or a missed tap.
 */
package com.brisavik.knsdk.geometry

import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

interface RouteClickListener {
    fun onRouteSelected(knRoute: KNRoute, index: Int)
    fun onMissClick()
}
