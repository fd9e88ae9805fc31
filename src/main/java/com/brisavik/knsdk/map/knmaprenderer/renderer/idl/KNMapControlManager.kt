package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import androidx.lifecycle.MutableLiveData
import com.brisavik.knsdk.animation2.CameraAnimator
import com.brisavik.knsdk.animation2.MapTouchHandler
import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.concurrent.AtomicIntBox
import com.brisavik.knsdk.kpi.KpiSender
import com.brisavik.knsdk.map.knmaploader.parking.settings.KNMapParkingLotProperties
import com.brisavik.knsdk.map.knmapview.KNBaseMapView
import com.brisavik.knsdk.map.knmapview.TouchType
import com.brisavik.knsdk.map.knmapview.idl.KNMapPOIProperties
import com.brisavik.knsdk.map.knmapview.idl.KNMapRouteProperties
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewApi
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNMarkerEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapCircle
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapUserLocation
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapTheme
import com.brisavik.knsdk.mapview.AnimationListener
import com.brisavik.knsdk.mapview.EglSurfaceRenderer
import com.brisavik.knsdk.render.RenderUpdateListener
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * This one object serves as the camera-update animation observer, route theme state observer,
 * animation listener and render update listener, so a single instance receives all of those
 * callbacks.
 */
class KNMapControlManager: KNMapViewApi, KNCameraUpdateAnimationObserver, KNRouteThemeStateObserver, AnimationListener, RenderUpdateListener {

    // region VARIABLES
    val logTag: String
    val context: Context
    var mapView: KNBaseMapView? = null
    var coordinate: FloatPoint? = null

    var flingEventDestCoordinate: FloatPoint? = null

    var pivotCoordinate: FloatPoint? = null

    var bearing = 0f
    var tilt = 0f

    var useTiltGesture = false
    var useZoomGesture = false
    var useBearingGesture = false

    var compassEnabled = false
    var visibleBuilding = false

    /**
     * These are kept in AtomicIntBox while bearing, tilt and zoom are also held as plain fields,
     * so the two forms can hold different values.
     */
    val bearingBits: AtomicIntBox
    val tiltBits: AtomicIntBox
    val camera: MapCamera
    val cameraLiveData: MutableLiveData<MapCamera>
    val maxScale: AtomicIntBox
    val minScale: AtomicIntBox
    val scaleBits: AtomicIntBox
    val debugEvents: LinkedList<EventData>
    var circleQueue: Queue<KNMapCircle>? = null

    val userLocation: KNMapUserLocation

    val multiWindowEnter: AtomicBoolean

    /**
     * This starts null, so callers must check it before reading or setting the flag.
     */
    var updatePending: AtomicBoolean? = null

    var mapViewEventListener: KNMapViewEventListener? = null

    var markerEventListener: KNMarkerEventListener? = null

    var touchHandler: MapTouchHandler? = null
    var animationController: PriorityClickHandler? = null

    /**
     * Both are 0 until a size is assigned, so any ratio computed from them is undefined before
     * then.
     */
    var viewWidth: Float = 0.0f
    var viewHeight: Float = 0.0f

    var cameraAnimator: CameraAnimator? = null
    var gpsOrigin: KNGPSData? = null
    var gpsMatched: KNGPSData? = null

    var mapTheme: KNMapTheme? = null
    var routeTheme: KNMapRouteTheme? = null

    var poiProperties: KNMapPOIProperties? = null
    var routeProperties: KNMapRouteProperties? = null

    var onPauseState = false        // resume 관련 체크 플래그

    var touchCount = 0
    var touchEventPointCount = 0

    val cameraOnStartMotion: MapCamera

    val lastUpdateDelay: Int

    var tag: String? = null

    var retryCount = 0

    val eventQueue: LinkedList<EventData>

    var maxRetryCount = 0

    var lastDrawMbr: MBR? = null

    var zoom: Float = 0f

    /**
     * Both threads start null and are created later, so posting work to them before that must be
     * guarded.
     */
    var syncCameraThread: HandlerThread? = null

    var workerThread: HandlerThread? = null

    val handler: Handler

    var syncCameraHandler: SyncCameraHandler? = null

    var completeUpdate = false

    var cameraMoving = false

    var cameraCallback: MbrCheckListener? = null

    var comparableRouteLink: List<List<Long>>? = null

    val maxDistance: Float

    var useZoomGestureOnRange = false

    /**
     * This starts null and goes with useZoomGestureOnRange; the pair holds two Float bounds.
     */
    var zoomRange: Pair<Float, Float>? = null

    var usePanningGesture = false

    val animationObserver: MoveFinnishCallback

    val markerActionObserver: MarkerActionObserver
    val userLocationClickObserver: UserLocationClickObserver   // 사용자 위치 클릭 옵저버

    val poiClickObserver: PoiClickObserver // POI 클릭 옵저버

    val routeClickObserver: RouteClickObserver // 경로 클릭 옵저버

    val poiPropertiesObserver: PoiPropertiesObserver

    val routePropertiesObserver: RoutePropertiesObserver

    val touchEventObserver: TouchEventObserver

    var usePanningGestureOnZoom = false

    var lastTouchType: TouchType? = null

    var upToTouchType: TouchType? = null

    var upToDoubleTapTouchType: TouchType? = null

    var parkingLotProperties: KNMapParkingLotProperties? = null

    var surfaceManager: EglSurfaceRenderer? = null

    var kpiSender: KpiSender? = null

    var lastEvent: EventData? = null

    // endregion
}
