/*
 * Declares callbacks for map interaction: label touches, map touches with integer and float
 * positions plus a touch type, marker taps with an index, user-location changes, and route changes
 * with an index. It carries no state and imposes no call order.
 */
package com.brisavik.knsdk.geometry

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.TouchType
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapUserLocation
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

/**
 * Listener for map event callbacks.
 */
interface MapEventListener {
    /**
     * Same parameter shape as LabelClickListener.onLabelClick, so label hit data can be passed
     * through unchanged.
     */
    fun onLabelTouch(id:Long, names:Array<String>?, point:FloatPoint)

    fun onMapTouch(
        view: KNMapView?,
        intPoint: IntPoint,
        floatPoint: FloatPoint,
        type: TouchType
    )

    fun onMarkerClick(view: KNMapView?, marker: KNMapMarker?, index: Int)
    fun onUserLocationChanged(view: KNMapView?, location: KNMapUserLocation?)
    fun onRouteChanged(route: KNRoute, index: Int)
}
