/*
 * Callbacks for the user location mark: three gestures plus the end of its move animation. Both
 * the view and the location arrive nullable, so an implementer has to handle either one being
 * absent.
 */
package com.brisavik.knsdk.map.knmapview.idl

import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapUserLocation

/** Gestures on the user location mark, and the end of its move animation. */
interface KNMapUserLocationEventListener {
    fun onSingleTapped(mapView: KNMapView?, userLocation: KNMapUserLocation?)
    fun onDoubleTapped(mapView: KNMapView?, userLocation: KNMapUserLocation?)
    fun onLongPressed(mapView: KNMapView?, userLocation: KNMapUserLocation?)
    fun userLocationAnimationEnded(mapView: KNMapView?, userLocation: KNMapUserLocation?)
}
