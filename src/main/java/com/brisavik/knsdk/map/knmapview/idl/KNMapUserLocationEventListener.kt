package com.brisavik.knsdk.map.knmapview.idl

import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapUserLocation

/** Gestures on the user location mark. */
interface KNMapUserLocationEventListener {
    fun onSingleTapped(mapView: KNMapView?, userLocation: KNMapUserLocation?)
    fun onDoubleTapped(mapView: KNMapView?, userLocation: KNMapUserLocation?)
    fun onLongPressed(mapView: KNMapView?, userLocation: KNMapUserLocation?)
}
