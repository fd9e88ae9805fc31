/*
 * Callback contract for map gestures and camera animation. Taps and long presses report a screen
 * point together with its map coordinate. Panning, zooming, tilt and bearing each report started,
 * changing and ended phases. Camera animation reports changing, ended or canceled together with
 * its camera update.
 */
package com.brisavik.knsdk.map.knmapview.idl

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmapview.KNMapView

interface KNMapViewEventListener {
    /**
     * The screen point uses integer pixels and the coordinate is a FloatPoint. The mapView
     * argument is nullable in every callback.
     */
    fun onSingleTapped(mapView: KNMapView?, screenPoint: IntPoint, coordinate: FloatPoint)
    fun onDoubleTapped(mapView: KNMapView?, screenPoint: IntPoint, coordinate: FloatPoint)
    fun onLongPressed(mapView: KNMapView?, screenPoint: IntPoint, coordinate: FloatPoint)
    fun onPanningStarted(mapView: KNMapView?, screenPoint: IntPoint, coordinate: FloatPoint)
    fun onPanningChanging(mapView: KNMapView?, screenPoint: IntPoint, coordinate: FloatPoint)
    fun onPanningEnded(mapView: KNMapView?, screenPoint: IntPoint, coordinate: FloatPoint)
    /**
     * Zoom, tilt and bearing callbacks carry the current value as a Float instead of a map
     * coordinate.
     */
    fun onZoomingStarted(mapView: KNMapView?, screenPoint: IntPoint, zoom: Float)
    fun onZoomingChanging(mapView: KNMapView?, screenPoint: IntPoint, zoom: Float)
    fun onZoomingEnded(mapView: KNMapView?, screenPoint: IntPoint, zoom: Float)
    fun onTiltStarted(mapView: KNMapView?, screenPoint: IntPoint, tilt: Float)
    fun onTiltChanging(mapView: KNMapView?, screenPoint: IntPoint, tilt: Float)
    fun onTiltEnded(mapView: KNMapView?, screenPoint: IntPoint, tilt: Float)
    /**
     * Both arguments are nullable, so implementations must handle a missing camera update.
     */
    fun onCameraAnimationCanceled(mapView: KNMapView?, cameraUpdate: KNMapCameraUpdate?)
    fun onCameraAnimationChanging(mapView: KNMapView?, cameraUpdate: KNMapCameraUpdate?)
    fun onCameraAnimationEnded(mapView: KNMapView?, cameraUpdate: KNMapCameraUpdate?)
    fun onBearingStarted(mapView: KNMapView?, screenPoint: IntPoint, bearing: Float)
    fun onBearingChanging(mapView: KNMapView?, screenPoint: IntPoint, bearing: Float)
    fun onBearingEnded(mapView: KNMapView?, screenPoint: IntPoint, bearing: Float)
}
