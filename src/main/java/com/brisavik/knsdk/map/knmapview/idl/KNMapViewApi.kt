/*
 * Declares the map view's operations for managing overlays, converting between katec points and
 * screen points, and moving the camera. Most overlay kinds follow one pattern: a read-only list,
 * an add call, a single removal and a remove-all. Routes differ because they are set rather than
 * added.
 */
package com.brisavik.knsdk.map.knmapview.idl

import android.graphics.RectF

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCoordinateRegion
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapCircle
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolygon
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolyline
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapSegmentPolyline
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

interface KNMapViewApi {
    val polylines: List<KNMapPolyline>

    fun addPolyline(polyLine: KNMapPolyline)
    fun removePolyline(polyline: KNMapPolyline)
    fun removePolylinesAll()

    val segmentPolylines: List<KNMapSegmentPolyline>

    fun addSegmentPolyline(segmentPolyline: KNMapSegmentPolyline)
    fun removeSegmentPolyline(segmentPolyline: KNMapSegmentPolyline)
    fun removeSegmentPolylinesAll()

    val circles: List<KNMapCircle>

    fun addCircle(circle: KNMapCircle)
    fun removeCircle(circle: KNMapCircle)
    fun removeCirclesAll()

    val polygons: List<KNMapPolygon>

    fun addPolygon(polygon: KNMapPolygon)
    fun removePolygon(polygon: KNMapPolygon)
    fun removePolygonsAll()

    fun setZoomRange(min: Float, max: Float)
    /**
     * Turns a coordinate region into a screen rectangle; the two overlap checks below compare a
     * screen point or rectangle against such a region.
     */
    fun getScreenRect(region: KNMapCoordinateRegion): RectF
    /**
     * The katecToScreen and screenToKatec functions convert in opposite directions, and both use
     * FloatPoint for input and output.
     */
    fun katecToScreen(katec: FloatPoint): FloatPoint
    fun screenToKatec(screen: FloatPoint): FloatPoint
    fun isOverlappedWithScreenPoint(screenPoint: FloatPoint, region: KNMapCoordinateRegion): Boolean
    fun isOverlappedWithScreenRect(screenRect: RectF, region: KNMapCoordinateRegion): Boolean
    fun moveCamera(cameraUpdate: KNMapCameraUpdate, withUserLocation: Boolean, useNorthHeadingMode: Boolean)
    /**
     * Takes the same arguments as moveCamera plus a duration, and it reports through the
     * listener's camera animation callbacks.
     */
    fun animateCamera(cameraUpdate: KNMapCameraUpdate, duration: Long, withUserLocation: Boolean, useNorthHeadingMode: Boolean)

    fun cullPassedRoute(guideLocation: KNLocation, isAnimate: Boolean) // 지나간 경로 삭제

    val markers: List<KNMapMarker>

    fun addMarker(marker: KNMapMarker)
    /**
     * Adds a whole list of markers in one call, unlike the other overlay kinds, which take one
     * item at a time.
     */
    fun addMarkers(markers: List<KNMapMarker>)
    fun removeMarker(marker: KNMapMarker)
    @Throws(CloneNotSupportedException::class)
    fun removeMarkersAll()

    val routes: List<KNRoute>

    /**
     * Routes have no single-route removal. They are cleared only through removeRoutesAll or
     * removeIndoorRoutesAll.
     */
    fun setRoute(route: KNRoute)
    fun setRoutes(routes: List<KNRoute>)
    @Throws(InterruptedException::class)
    fun removeRoutesAll()
    fun removeIndoorRoutesAll()
}
