/*
 * Five marker callbacks: three gestures, a callout bubble selection and the end of a marker
 * animation. Each passes a marker that is never null, alongside a view that may be null.
 */
package com.brisavik.knsdk.map.knmapview.idl

import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker

/** Marker gestures; the view is null when the marker is not on a KNMapView. */
interface KNMarkerEventListener {
    fun onSingleTapped(mapView: KNMapView?, marker: KNMapMarker)
    fun onDoubleTapped(mapView: KNMapView?, marker: KNMapMarker)
    fun onLongPressed(mapView: KNMapView?, marker: KNMapMarker)
    fun onCalloutBubbleSelected(mapView: KNMapView?, marker: KNMapMarker)
    fun onMarkerAnimateEnded(mapView: KNMapView?, marker: KNMapMarker)
}
