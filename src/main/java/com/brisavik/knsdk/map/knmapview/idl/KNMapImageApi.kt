/*
 * Splits the operations of a map snapshot into object collections and view geometry. Each drawable
 * kind (routes, markers, circles, polylines, polygons) can be read, added or set, and cleared all
 * at once. The remaining calls test screen points and rectangles against a coordinate region, move
 * the camera, take a guidance location for route culling and convert points between map and
 * screen.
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
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

/** What a map snapshot image offers: the objects it draws, its camera and coordinate changes. */
interface KNMapImageApi {
    fun getRoutes(): List<KNRoute>
    /**
     * Routes come in through setRoute or setRoutes instead of an add, and they have no single
     * remove, only removeRoutesAll.
     */
    fun setRoute(route: KNRoute)
    fun setRoutes(routes: List<KNRoute>)
    fun removeRoutesAll()
    fun getMarkers(): List<KNMapMarker>
    fun addMarker(marker: KNMapMarker)
    fun addMarkers(markers: List<KNMapMarker>)
    fun removeMarker(marker: KNMapMarker)
    fun removeMarkersAll()
    fun getCircles(): List<KNMapCircle>
    fun addCircle(circle: KNMapCircle)
    fun removeCircle(circle: KNMapCircle)
    fun removeCirclesAll()
    fun getPolylines(): List<KNMapPolyline>
    fun addPolyline(polyline: KNMapPolyline)
    fun removePolyline(polyline: KNMapPolyline)
    fun removePolylinesAll()
    fun getPolygons(): List<KNMapPolygon>
    fun addPolygon(polygon: KNMapPolygon)
    fun removePolygon(polygon: KNMapPolygon)
    fun removePolygonsAll()
    /**
     * getScreenRect gives a region's screen rectangle, and the two overlap checks take a screen
     * point or a screen rectangle together with the same kind of region.
     */
    fun getScreenRect(region: KNMapCoordinateRegion): RectF
    fun isOverlappedWithScreenPoint(screenPoint: FloatPoint, region: KNMapCoordinateRegion): Boolean
    fun isOverlappedWithScreenRect(screenRect: RectF, region: KNMapCoordinateRegion): Boolean
    fun moveCamera(cameraUpdate: KNMapCameraUpdate)
    fun cullPassedRoute(guideLocation: KNLocation)
    fun katecToScreen(katec: FloatPoint): FloatPoint
    fun screenToKatec(screen: FloatPoint): FloatPoint
}
