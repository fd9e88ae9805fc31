/*
 * Hosts the OpenGL map surface and forwards almost every map operation to a KNMapControlManager,
 * returning fixed defaults whenever that controller is null. A controller is created with the
 * view, and initMapView must then run once with a renderer. That call picks the GL ES version,
 * installs the renderer, binds the gesture helpers and the controller, and reports success or an
 * error code through its completion. Touches flow from onTouchEvent into the scale, single-finger
 * and multi-finger detectors, which drive the camera through the setCameraFor and moveToCamera
 * methods. Window attach and detach, configuration changes and app foreground callbacks keep the
 * controller across multi-window changes, and otherwise destroy it and drop it on detach.
 */
package com.brisavik.knsdk.map.knmapview

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.brisavik.knsdk.gesture.MapGestureHandler
import com.brisavik.knsdk.gesture.MapGestureListener
import com.brisavik.knsdk.gesture.MapZoomGestureListener
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.RectF
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.SurfaceHolder
import androidx.fragment.app.FragmentActivity
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KN_DEBUG_MODE
import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.download2.PointPropertiesListener
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.gesture.AppForegroundListener
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.map.knmaploader.parking.settings.KNMapParkingLotProperties
import com.brisavik.knsdk.map.knmaprenderer.MoveAnimationPoint
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCoordinateRegion
import com.brisavik.knsdk.map.knmaprenderer.renderer.idl.KNMapControlManager
import com.brisavik.knsdk.map.knmapview.idl.KNMapPOIProperties
import com.brisavik.knsdk.map.knmapview.idl.KNMapRouteProperties
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewApi
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNMarkerEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNMiniMapImageLoadListener
import com.brisavik.knsdk.map.knmapview.idl.OnKNMoveCameraListener
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapCircle
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolygon
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolyline
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapSegmentPolyline
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapUserLocation
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.KNMapThemePreset
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapTheme
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.minimap.KNMiniMapView
import com.brisavik.knsdk.minimap.MiniMapMarker
import com.brisavik.knsdk.pause.PauseController
import com.brisavik.knsdk.render.GL3MapRenderer
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.io.FileNotFoundException
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Property setters store the value in the backing field and then push it to the controller. The
 * getters of zoom, coordinate, bearing and tilt read the controller first, so those fields only
 * matter while the controller is null.
 */
open class KNBaseMapView : GLSurfaceView, KNMapViewApi, AppForegroundListener {

    /**
     * Set by initMapView and cleared by renderDestroy. initMapView casts it to
     * GLSurfaceView.Renderer, so a renderer that does not implement that interface makes
     * initialization fail with C110.
     */
    var renderer: AbstractMapRenderer? = null

    /**
     * Volatile so writes from initMapView are visible to other threads that read it, such as the
     * check in onAttachedToWindow. It only becomes true after the completion callback has already
     * run.
     */
    @Volatile
    var isInitialize = false
        private set

    /**
     * Created during property initialization, before the constructor body runs, with this view as
     * its owner. A detach outside multi-window mode sets it to null. After that every forwarding
     * member is a no-op or returns its default, until setKnMapControlManager supplies a new
     * controller.
     */
    internal var knMapControlManager: KNMapControlManager? = KNMapControlManager(this)
        private set

    //region Config Property

    var knDipUtils: DisplayMetricsHelper = DisplayMetricsHelper(getContext())

    /**
     * The default point never passes through the setter, so it gets no listener and is not pushed
     * to the controller by this declaration.
     */
    var anchor = FloatPoint(0.5f, 0.5f)
        internal set(value) {
            field = value
            // With the listener installed, later in-place changes to x or y of the same point
            // reach the controller's anchor axis by axis, without reassigning the property.
            value.pointPropertiesListener = object :
                PointPropertiesListener<Float> {
                override fun updateX(x: Float) {
                    knMapControlManager?.anchor?.x = x
                }

                override fun updateY(y: Float) {
                    knMapControlManager?.anchor?.y = y
                }
            }
            knMapControlManager?.anchor = field
        }

    internal fun getRenderer(): AbstractMapRenderer? = renderer

    /**
     * Falls back to a fresh default camera when the controller is gone, so callers always get a
     * non-null camera but not a live one.
     */
    internal val cameraOnStartMotion: MapCamera
        get() = knMapControlManager?.cameraOnStartMotion ?: MapCamera()

    internal val mapCameraPosition: FloatPoint
        get() = knMapControlManager?.getMapCameraPosition() ?: FloatPoint(0f, 0f)

    internal val mapCameraPitchMultiply: Float
        get() = knMapControlManager?.getMapCameraPitchMultiply() ?: 0f

    internal val currentCamera: MapCamera
        get() = knMapControlManager?.currentCamera ?: MapCamera()

    var useTiltGesture = true
        set(value) {
            field = value
            knMapControlManager?.useTiltGesture = value
        }

    var useZoomGesture = true
        set(value) {
            field = value
            knMapControlManager?.useZoomGesture = value
        }

    var useBearingGesture = true
        set(value) {
            field = value
            knMapControlManager?.useBearingGesture = value
        }

    var usePanningGesture = true
        set(value) {
            field = value
            knMapControlManager?.usePanningGesture = value
        }

    var usePanningGestureOnZoom = true
        set(value) {
            field = value
            knMapControlManager?.usePanningGestureOnZoom = value
        }

    /**
     * Panning during a zoom needs both flags. For example, usePanningGesture = false disables it
     * even while usePanningGestureOnZoom stays true.
     */
    internal fun isPanningEnabledOnZoom() = usePanningGesture && usePanningGestureOnZoom

    //region Gestures

    internal val MOVE_GESTURE_ENABLE = 0
    /**
     * These constants, with MOVE_GESTURE_ENABLE at 0, are positions in touchEnable rather than
     * flags of their own; all four slots start enabled.
     */
    internal val SCALE_GESTURE_ENABLE = 1
    internal val ROTATE_GESTURE_ENABLE = 2
    internal val PITCH_GESTURE_ENABLE = 3

    /** Which gestures the view takes, by the indices above. */
    internal val touchEnable = booleanArrayOf(true, true, true, true)

    /**
     * initMapView binds this handler to the renderer and the map view. onTouchEvent reads its
     * flinging flag to decide whether a lift ends a pan.
     */
    private val gestureHandler = MapGestureHandler()
    private val zoomGestureListener = MapZoomGestureListener()
    /**
     * Lazy, so the detector is built on the first touch. Double taps go to the same handler as the
     * single-finger gestures.
     */
    private val gestureDetector by lazy {
        GestureDetector(context, gestureHandler).apply { setOnDoubleTapListener(gestureHandler) }
    }
    private val scaleGestureDetector by lazy { ScaleGestureDetector(context, zoomGestureListener) }
    /**
     * Null unless this view is a KNMapView. In that case two-finger events reach only the scale
     * detector.
     */
    private val multiTouchDetector by lazy { (this as? KNMapView)?.let { GestureDetector(context, MapGestureListener(it)) } }

    /** One finger pans, taps and flings; two fingers scale, rotate and tilt. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The pointer count is pushed first so the detectors called below see the current count.
        // Returning true consumes every event, so the view keeps receiving the whole gesture.
        knMapControlManager?.touchCount = event.pointerCount
        // A first finger down starts the touch states the gesture handlers step through;
        // upToTouchType is the finger's: down until the last one lifts, idle after.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) knMapControlManager?.let {
            it.nowTouchType = TouchType.TOUCH_DOWN_ONE_POINT
            it.upToTouchType = TouchType.TOUCH_DOWN_ONE_POINT
        }
        // The scale detector gets every event. Only the choice between the other two detectors
        // depends on pointer count: two fingers go to multiTouchDetector and never to
        // gestureDetector.
        scaleGestureDetector.onTouchEvent(event)
        if (event.pointerCount >= 2) multiTouchDetector?.onTouchEvent(event) else gestureDetector.onTouchEvent(event)
        // ACTION_UP arrives only when the last finger lifts, so this runs once per gesture. Lifts
        // of the other fingers come as ACTION_POINTER_UP and leave the touch states alone.
        if (event.actionMasked == MotionEvent.ACTION_UP) knMapControlManager?.let {
            it.upToTouchType = TouchType.TOUCH_IDLE
            // A drag that no fling carries on ends with the lift; a fling reports its own end.
            val panning = it.nowTouchType == TouchType.TOUCH_SCROLL_MOVE || it.nowTouchType == TouchType.TOUCH_FLING_MOVE
            if (panning && !gestureHandler.flinging.get()) gestureHandler.onMoveFinish()
        }
        return true
    }

    internal fun setCameraForScroll(e1: MotionEvent?, e2: MotionEvent) = knMapControlManager?.setCameraForScroll(e1, e2)

    /**
     * Frame-driven variant of scrolling. It hands over gestureHandler and a fixed false as the
     * last argument.
     */
    internal fun setCameraForScroll(animTime: Long, frameRate: Float, prev: FloatPoint, densityScreen: FloatPoint) =
        knMapControlManager?.setCameraForScroll(animTime, frameRate, prev, densityScreen, gestureHandler, false)

    /**
     * moveDelta defaults to a zero offset when the caller has none.
     */
    internal fun setCameraForScale(detector: ScaleGestureDetector, moveDelta: FloatPoint = FloatPoint(0f, 0f), animated: Boolean) =
        knMapControlManager?.setCameraForScale(detector, moveDelta, animated)

    internal fun pitchToRadianInPos(aRadian: Float, isAnimated: Boolean) = knMapControlManager?.pitchToRadianInPos(aRadian, isAnimated)

    internal fun rotateToCamera(x: Float, y: Float, degree: Float, isAnimated: Boolean) =
        knMapControlManager?.rotateToCamera(x, y, degree, isAnimated)

    //endregion

    var parkingLotProperties: KNMapParkingLotProperties? = null
        set(value) {
            field = value
        }

    /**
     * Starts as the day drive preset flagged isDummy. An assigned theme replaces it and is
     * forwarded without its flag being touched.
     */
    var mapTheme: KNMapTheme = KNMapThemePreset.driveDayPreset.apply { isDummy = true }
        set(value) {
            field = value
            knMapControlManager?.mapTheme = value
        }

    /**
     * Initialized from the controller's route theme, which already exists here because the
     * controller is declared earlier; it falls back to the day drive theme. Whichever object is
     * used gets flagged isDummy.
     */
    @Deprecated("KNBaseMapView.routeProperties 사용을 권장합니다.")
    internal var routeTheme: KNMapRouteTheme =
        (knMapControlManager?.routeTheme ?: KNMapRouteTheme.driveDay()).apply { isDummy = true }
        set(value) {
            field = value
            knMapControlManager?.routeTheme = value
        }

    var routeProperties: KNMapRouteProperties? = null
        set(value) {
            field = value
            knMapControlManager?.routeProperties = value
        }

    var poiProperties: KNMapPOIProperties? = null
        set(value) {
            field = value
            knMapControlManager?.poiProperties = value
        }

    var knMarkerEventListener: KNMarkerEventListener? = null
        set(value) {
            field = value
            knMapControlManager?.knMarkerEventListener = value
        }

    var mapViewEventListener: KNMapViewEventListener? = null
        set(value) {
            field = value
            knMapControlManager?.mapViewEventListener = value
        }

    var isVisibleTraffic = false
        set(value) {
            field = value
            knMapControlManager?.visibleTraffic = value
        }

    var isVisibleBuilding = true
        set(value) {
            field = value
            knMapControlManager?.visibleBuilding = value
        }

    /**
     * Reports false when no controller exists, so false alone does not tell day from a missing
     * controller.
     */
    val night: Boolean
        get() = knMapControlManager?.night ?: false

    fun showDebugOverlayView() {
        knMapControlManager?.showDebugOverlayView()
    }

    fun hideDebugOverlayView() {
        knMapControlManager?.hideDebugOverlayView()
    }

    fun getDebugOverlayViewStatus(): Boolean {
        return knMapControlManager?.debugOverlayViewStatus ?: false
    }

    /**
     * The getter prefers the controller's zoom. The field, starting at 1.0, is returned only when
     * the controller is null; setting writes both.
     */
    var zoom = 1.0f
        internal set(value) {
            field = value
            knMapControlManager?.zoom = value
        }
        get() = knMapControlManager?.zoom ?: field

    override fun setZoomRange(min: Float, max: Float) {
        knMapControlManager?.setZoomRange(min, max)
    }

    /**
     * Uses the same read-through pattern as zoom, so this default point is only seen while no
     * controller exists.
     */
    var coordinate = FloatPoint(309840.0f, 552483.0f)
        internal set(value) {
            field = value
            knMapControlManager?.coordinate = value
        }
        get() = knMapControlManager?.coordinate ?: field

    var bearing = 0f
        internal set(value) {
            field = value
            knMapControlManager?.bearing = value
        }
        get() = knMapControlManager?.bearing ?: field

    var tilt = 0f
        internal set(value) {
            field = value
            knMapControlManager?.tilt = value
        }
        get() = knMapControlManager?.tilt ?: field

    internal fun changeMapCamera(camera: MapCamera) {
        knMapControlManager?.changeMapCamera(camera)
    }

    internal fun setCameraOnDown() {
        knMapControlManager?.setCameraOnDown()
    }

    /**
     * Only drops the reference. The controller and the GL thread are not touched, and isInitialize
     * keeps its value.
     */
    internal fun renderDestroy() {
        renderer = null
    }

    /**
     * Returns null instead of Unit when no controller exists. It passes false as the first
     * argument and forwards the optional colour string.
     */
    internal fun rendererPause(color: String? = null): Unit? {
        return knMapControlManager?.onPause(false, color)
    }

    internal fun rendererResume() {
        // in multi-window mode the current camera centre is kept, otherwise no position is forced
        knMapControlManager?.onResume(
            if (isMultiWindowMode()) {
                // Example: a current map position of (100, 200) is sent as (100.5, 200.5).
                FloatPoint(currentCamera.mapPosition.x + 0.5f, currentCamera.mapPosition.y + 0.5f)
            } else {
                FloatPoint(-1.0f, -1.0f)
            }
        )
    }

    /**
     * Outside debug mode the setter returns early, so the field and the controller both keep their
     * previous value.
     */
    var gpsOrigin: KNGPSData? = null
        set(value) {
            if (!KN_DEBUG_MODE()) return
            field = value
            knMapControlManager?.gpsOrigin = value
        }

    /**
     * Gated by debug mode in the same way as gpsOrigin.
     */
    var gpsMatched: KNGPSData? = null
        set(value) {
            if (!KN_DEBUG_MODE()) return
            field = value
            knMapControlManager?.gpsMatched = value
        }

    /**
     * Assigned only by initMapView, from the controller. It stays null before initialization or
     * when no controller existed at that time.
     */
    var userLocation: KNMapUserLocation? = null
        private set

    /**
     * Only raises the controller's pause flag; nothing in this class clears it.
     */
    internal fun setOnPauseState() {
        knMapControlManager?.onPauseState = true
    }

    /**
     * Each list getter returns an empty list when there is no controller, and each add or remove
     * call is dropped then.
     */
    override val circles: List<KNMapCircle> get() = knMapControlManager?.circles ?: emptyList()
    override val polygons: List<KNMapPolygon> get() = knMapControlManager?.polygons ?: emptyList()
    override val polylines: List<KNMapPolyline> get() = knMapControlManager?.polylines ?: emptyList()
    override val segmentPolylines: List<KNMapSegmentPolyline> get() = knMapControlManager?.segmentPolylines ?: emptyList()
    override fun addCircle(circle: KNMapCircle) {
        knMapControlManager?.addCircle(circle)
    }
    override fun addPolygon(polygon: KNMapPolygon) {
        knMapControlManager?.addPolygon(polygon)
    }
    override fun addPolyline(polyLine: KNMapPolyline) {
        knMapControlManager?.addPolyline(polyLine)
    }
    override fun addSegmentPolyline(segmentPolyline: KNMapSegmentPolyline) {
        knMapControlManager?.addSegmentPolyline(segmentPolyline)
    }
    override fun removeCircle(circle: KNMapCircle) {
        knMapControlManager?.removeCircle(circle)
    }
    override fun removePolygon(polygon: KNMapPolygon) {
        knMapControlManager?.removePolygon(polygon)
    }
    override fun removePolyline(polyline: KNMapPolyline) {
        knMapControlManager?.removePolyline(polyline)
    }
    override fun removeSegmentPolyline(segmentPolyline: KNMapSegmentPolyline) {
        knMapControlManager?.removeSegmentPolyline(segmentPolyline)
    }
    override fun removeCirclesAll() {
        knMapControlManager?.removeCirclesAll()
    }
    override fun removePolygonsAll() {
        knMapControlManager?.removePolygonsAll()
    }
    override fun removePolylinesAll() {
        knMapControlManager?.removePolylinesAll()
    }
    override fun removeSegmentPolylinesAll() {
        knMapControlManager?.removeSegmentPolylinesAll()
    }

    //endregion

    val mapCameraScale: Float
        get() = knMapControlManager?.getMapCameraScale() ?: 0.5f

    internal fun setPerspectiveScale(scale: Float, isFixFOVY : Boolean = false) {
        knMapControlManager?.setPerspectiveScale(scale, isFixFOVY)
    }

    val mapToCenter: FloatPoint
        get() = knMapControlManager?.mapToCenter ?: FloatPoint(0f, 0f)

    // mbr
    fun getMapDrawMbr(callback: ((mbr: MBR) -> Unit)?) {
        // The callback is passed on as is; with no controller it is never called.
        knMapControlManager?.getMapDrawMbr(callback)
    }

    /**
     * Without a controller this yields a zero-size MBR at the origin.
     */
    val mapDrawMbr: MBR
        get() = knMapControlManager?.getMapDrawMbr() ?: MBR(IntPoint(0, 0), IntPoint(0, 0))

    /**
     * The fallback covers the whole view from its current size. For example, a 1080×1920 view
     * gives (0, 0, 1080, 1920).
     */
    internal val viewRect: RectF
        get() = knMapControlManager?.getViewRect() ?: RectF(0f, 0f, width.toFloat(), height.toFloat())

    /**
     * Replaces the controller without destroying the old one. The new controller does not receive
     * the property values already stored in this view's fields.
     */
    internal fun setKnMapControlManager(manager: KNMapControlManager?) {
        knMapControlManager = manager
    }

    /**
     * Parameters go through by name unchanged. This overload always sends useNorthHeadingMode =
     * false, while the MapCamera overload exposes it.
     */
    internal fun moveToCamera(
        mapPositionX: Float = -1f,
        mapPositionY: Float = -1f,
        scale: Float = -1f,
        yawDegree: Float = -1f,
        pitchDegree: Float = -1f,
        isAnimate: Boolean = true,
        animTime: Long = 0L,
        onKnMoveCameraListener: OnKNMoveCameraListener? = null,
        isFling: Boolean = false,
        onMoveAnimationPoint: MoveAnimationPoint? = null,
        isDirectMove: Boolean = false
    ) {
        knMapControlManager?.moveToCamera(
            mapPositionX = mapPositionX,
            mapPositionY = mapPositionY,
            scale = scale,
            yawDegree = yawDegree,
            pitchDegree = pitchDegree,
            isAnimate = isAnimate,
            animTime = animTime,
            onKnMoveCameraListener = onKnMoveCameraListener,
            isFling = isFling,
            onMoveAnimationPoint = onMoveAnimationPoint,
            isDirectMove = isDirectMove,
            useNorthHeadingMode = false
        )
    }

    /**
     * Parameters are renamed on the way: isAnimate becomes force, animTime becomes interval,
     * withVehicle becomes userLocation, isFling becomes isTrackingFixedUserPos and isDirectMove
     * becomes isZoomAnimation. The anchor always comes from the controller, and no plain callback
     * is passed.
     */
    internal fun moveToCamera(
        aCamera: MapCamera,
        isAnimate: Boolean = true,
        onKnMoveCameraListener: OnKNMoveCameraListener? = null,
        animTime: Long = 0L,
        withVehicle: Boolean = false,
        isCamState: BooleanArray = booleanArrayOf(
            true,
            true,
            true,
            true
        ),
        isFling: Boolean = false,
        animationPoint: MoveAnimationPoint? = null,
        isDirectMove: Boolean = false,
        useNorthHeadingMode: Boolean = false
    ) {
        knMapControlManager?.let {
            it.moveToCamera(
                aCamera = aCamera,
                force = isAnimate,
                callback = null,
                cameraCallback = onKnMoveCameraListener,
                interval = animTime,
                userLocation = withVehicle,
                isCamState = isCamState,
                isTrackingFixedUserPos = isFling,
                animationPoint = animationPoint,
                isZoomAnimation = isDirectMove,
                anchor = it.anchor,
                isNorthup = useNorthHeadingMode
            )
        }
    }

    //region KNMapViewApi

    override fun addMarkers(markers: List<KNMapMarker>) {
        knMapControlManager?.addMarkers(markers)
    }

    override val markers: List<KNMapMarker> get() = knMapControlManager?.markers ?: emptyList()

    override fun addMarker(marker: KNMapMarker) {
        knMapControlManager?.addMarker(marker)
    }

    override fun removeMarker(marker: KNMapMarker) {
        knMapControlManager?.removeMarker(marker)
    }

    /**
     * The throws clause makes Java callers handle CloneNotSupportedException.
     */
    @Throws(CloneNotSupportedException::class)
    override fun removeMarkersAll() {
        knMapControlManager?.removeMarkersAll()
    }

    override fun setRoutes(routes: List<KNRoute>) {
        // toList() hands the controller a new list, so later changes to the caller's list do not
        // reach it.
        knMapControlManager?.setRoutes(routes.toList())
    }

    override fun setRoute(route: KNRoute) {
        // A single route goes through the same setRoutes path, as a one-element list.
        knMapControlManager?.setRoutes(listOf(route))
    }

    override val routes: List<KNRoute> get() = knMapControlManager?.routes ?: emptyList()

    override fun removeRoutesAll() {
        knMapControlManager?.removeRoutesAll()
    }

    override fun removeIndoorRoutesAll() {
        knMapControlManager?.removeIndoorRoutesAll()
    }

    override fun moveCamera(
        cameraUpdate: KNMapCameraUpdate,
        withUserLocation: Boolean,
        useNorthHeadingMode: Boolean
    ) {
        knMapControlManager?.moveCamera(
            cameraUpdate,
            withUserLocation,
            useNorthHeadingMode
        )
    }

    override fun animateCamera(
        cameraUpdate: KNMapCameraUpdate,
        duration: Long,
        withUserLocation: Boolean,
        useNorthHeadingMode: Boolean
    ) {
        knMapControlManager?.animateCamera(
            cameraUpdate,
            duration,
            withUserLocation,
            useNorthHeadingMode
        )
    }

    override fun cullPassedRoute(guideLocation: KNLocation, isAnimate: Boolean) {
        knMapControlManager?.cullPassedRoute(guideLocation, isAnimate)
    }

    /**
     * Without a controller both conversions return (0, 0), which looks like a real point, so a
     * zero result does not prove the conversion happened.
     */
    override fun screenToKatec(screen: FloatPoint): FloatPoint =
        knMapControlManager?.screenToKatec(screen) ?: FloatPoint(0f, 0f)

    override fun katecToScreen(katec: FloatPoint): FloatPoint =
        knMapControlManager?.katecToScreen(katec) ?: FloatPoint(0f, 0f)

    /**
     * Without a controller the overlap tests answer false and getScreenRect returns an empty rect.
     */
    override fun isOverlappedWithScreenPoint(
        screenPoint: FloatPoint,
        region: KNMapCoordinateRegion
    ): Boolean = knMapControlManager?.isOverlappedWithScreenPoint(screenPoint, region) ?: false

    override fun isOverlappedWithScreenRect(
        screenRect: RectF,
        region: KNMapCoordinateRegion
    ): Boolean = knMapControlManager?.isOverlappedWithScreenRect(screenRect, region) ?: false

    override fun getScreenRect(region: KNMapCoordinateRegion): RectF =
        knMapControlManager?.getScreenRect(region) ?: RectF()

    //endregion

    //region Constructor

    internal fun onLanguageType(langType: KNLanguageType) {
        knMapControlManager?.onLanguageType(langType)
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : super(context, attrs) {
        // Asks GLSurfaceView to keep the EGL context across onPause, where the device allows it,
        // so GL resources need not be rebuilt.
        preserveEGLContextOnPause = true
        // The chooser asks for 8-bit red, green and blue, an ES 2 renderable config, 2 samples, a
        // 16-bit depth buffer and no stencil, and takes the first match. Alpha size is not
        // constrained.
        val configChooser = GLSurfaceView.EGLConfigChooser { egl, display ->
            val EGL_OPENGL_ES2_BIT = 0x0004
            val eglConfigAttribs: IntArray = intArrayOf(
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLES, 2,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
            )
            // Only one config is requested. null is returned when egl is null, the call fails or
            // no config matches.
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfig = IntArray(1)
            if (egl?.eglChooseConfig(
                    display,
                    eglConfigAttribs,
                    configs,
                    configs.size,
                    numConfig
                ) == true && numConfig[0] != 0
            ) {
                configs[0]
            } else {
                null
            }
        }
    }

    /**
     * Must run once per view, because GLSurfaceView accepts setRenderer only once. A second call
     * throws, and that is reported as C110 through the completion.
     */
    open fun initMapView(aRenderer: AbstractMapRenderer, aCompletion: ((KNError?) -> Unit)? = null) {
        try {
            renderer = aRenderer
            if (aRenderer is GL3MapRenderer) {
                // The client version has to be chosen before setRenderer. GL3MapRenderer gets ES 3
                // and any other renderer gets ES 2.
                setEGLContextClientVersion(3)
            } else {
                setEGLContextClientVersion(2)
            }
            setRenderer(renderer as GLSurfaceView.Renderer)
            (this as? KNMapView)?.let {
                // Gesture binding needs the KNMapView subtype, so a plain KNBaseMapView gets no
                // bound gesture handler. The zoom listener still receives the renderer below.
                gestureHandler.bind(aRenderer, it)
                zoomGestureListener.mapView = it
            }
            zoomGestureListener.renderHelper = aRenderer
            knMapControlManager?.let {
                it.initMapView()
                // Parking lot properties held before are destroyed before the controller's
                // instance replaces them. The user location comes from the controller that was
                // just initialized.
                userLocation = knMapControlManager?.let { manager ->
                    parkingLotProperties?.destroyInstance()
                    parkingLotProperties = manager.parkingLotProperties
                    manager.userLocation
                }
            }
            val initialized = if (renderer != null) {
                knDipUtils = DisplayMetricsHelper(context)
                knMapControlManager?.let {
                    // Applies the controller's display type, or the drive type when none is set.
                    it.renderInChangeStyle(it.displayType ?: KNDisplayType.KNDisplayType_DRIVE)
                }
                // The completion fires before isInitialize is assigned, so code inside it still
                // sees the previous value.
                aCompletion?.invoke(null)
                true
            } else {
                aCompletion?.invoke(KNError("C106", "SDK Map initialize Failed"))
                false
            }
            isInitialize = initialized
            // Compact mode is on in every orientation except landscape, the same rule
            // onConfigurationChanged applies.
            renderer?.applyCompactMode(resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
            if (renderer != null) {
                val isMiniMapView = this is KNMiniMapView
            }
            // Raises the priority of whichever thread called initMapView, not of the GL render
            // thread.
            Thread.currentThread().priority = Thread.MAX_PRIORITY
            // This listener is removed in onDetachedFromWindow and added again in
            // onAttachedToWindow.
            KNSDK.knActivityRootLifecylceCallback.addListener(this)
        } catch (e: Exception) {
            // Any exception in the steps above ends here, and the steps already done stay done.
            // The message, or "Unknown Error", is appended to the C110 text.
            aCompletion?.invoke(KNError("C110", "C110 ,\n cause by: ${e.message ?: "Unknown Error"}"))
        }
    }

    /**
     * Final so subclasses cannot skip the compact-mode and multi-window handling.
     */
    final override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        val oldCompact = renderer?.isCompact
        // landscape orientation turns compact mode off
        renderer?.isCompact = !(newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)

        // Only a real change in compact mode resets the camera scale to 0.5 and rebuilds the
        // projection. For example, portrait to landscape turns compact from true to false and
        // triggers the reset.
        if (oldCompact != renderer?.isCompact) {
            renderer?.apply {
                val enabled = this.enabled
                cameraScale = 0.5f
                updateProjection()
            }
        }

        // onDetachedFromWindow sets this flag in multi-window mode. The first configuration change
        // after that resets the active renderer, and every other case just clears the flag.
        if (isMultiWindowMode() && knMapControlManager?.isMultiWindowEnter()?.get() == true) {
            knMapControlManager?.isMultiWindowEnter()?.set(false)
            knMapControlManager?.activeRenderer()?.apply {
                request_reset_by_config_change.set(true)
                // runBlocking holds the calling thread until resetState finishes, so
                // request_reset_by_config_change stays true for exactly the length of the reset.
                runBlocking { this@apply.resetState() }
                request_reset_by_config_change.set(false)
            }
        } else {
            knMapControlManager?.isMultiWindowEnter()?.set(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Asks the controller for a renderer update after the GL thread resumes, with the same
        // argument onFontUpdateApp uses.
        knMapControlManager?.onUpdateRenderer(1920)
    }

    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // MeasureSpec.getSize ignores the mode, so the controller gets the spec size even when it
        // differs from the size finally measured.
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        knMapControlManager?.onUpdateMapSize(
            w,
            h
        )
    }

    override fun onAttachedToWindow() {
        // Resume runs before super. Re-registration only happens for an initialized view, because
        // initMapView does the first registration.
        rendererResume()
        if (isInitialize) KNSDK.knActivityRootLifecylceCallback.addListener(this)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {

        // Read once so the destroy and the release below agree, even if the mode changes during
        // detach.
        val isMultiWindowMode = isMultiWindowMode()

        // in multi-window mode the controller is kept for the following re-attach
        if (isMultiWindowMode) {
            knMapControlManager?.isMultiWindowEnter()?.set(true)
        }

        KNSDK.knActivityRootLifecylceCallback.apply {
            try {
                // Removal errors are swallowed so the detach always continues.
                listeners.remove(this@KNBaseMapView)
            } catch (e: Exception) {
            }
        }
        // Outside multi-window mode the controller is destroyed before super.onDetachedFromWindow
        // and released after it. From then on every forwarding call is a no-op, including the
        // rendererResume of a later attach.
        if (!isMultiWindowMode) {
            knMapControlManager?.onDestroy()
        }

        super.onDetachedFromWindow()

        if (!isMultiWindowMode) {
            knMapControlManager = null
        }

    }

    /**
     * Example: a delay of 500 sends 500 to onUpdateRenderer and schedules a delayed update with
     * 1000. A Long beyond the Int range is truncated by toInt().
     */
    open fun onUpdateTextApp(delay: Long) {
        knMapControlManager?.onUpdateRenderer(delay.toInt())
        knMapControlManager?.onDelayedRenderUpdate(
            delay * 2
        )
    }
    //endregion

    //region UI update
    override fun onFontUpdateApp() {
        // Both values are fixed here, while onUpdateTextApp derives its values from the delay.
        knMapControlManager?.onUpdateRenderer(1920)
        knMapControlManager?.onDelayedRenderUpdate(1920L)
    }

    override fun onBackToFrontApp() {
        // Uses larger fixed values than the font update path for both calls.
        knMapControlManager?.onUpdateRenderer(4800)
        knMapControlManager?.onDelayedRenderUpdate(6720L)
    }

    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        w: Int,
        h: Int
    ) {
        super.surfaceChanged(holder, format, w, h)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        super.surfaceDestroyed(holder)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        super.surfaceCreated(holder)
    }

    override fun surfaceRedrawNeededAsync(holder: SurfaceHolder, finishDrawing: Runnable) {
        super.surfaceRedrawNeededAsync(holder, finishDrawing)
        // The controller is looked up when the posted task runs, 2880 ms later. If a detach has
        // cleared it in the meantime, the update is skipped. Each call creates its own main-looper
        // Handler.
        Handler(Looper.getMainLooper()).postDelayed({
            knMapControlManager?.onUpdateRenderer(1440)
        }, 2880L)
    }

    /**
     * The result arrives through the listener; with no controller the listener is never called.
     */
    fun snapView(knMiniMapImageLoadListener: KNMiniMapImageLoadListener) {
        knMapControlManager?.snapView(knMiniMapImageLoadListener = knMiniMapImageLoadListener)
    }

    /**
     * Both force calls pass false as their last argument, and a null colour is forwarded
     * unchanged.
     */
    fun setForcePauseView(color: String?) {
        knMapControlManager?.setForcePauseView(color, false)
    }

    fun setForceResumeView() {
        knMapControlManager?.setForceResumeView(false)
    }

    fun onFps(fpsDisplay: MiniMapMarker) {
        knMapControlManager?.activeRenderer()?.let {
        }
    }

    /**
     * FragmentActivity is tested first, but it is an Activity too, so both branches read the same
     * flag. Any other context, such as a wrapper around an activity, reports false.
     */
    fun isMultiWindowMode(): Boolean {
        try {
            return when (context) {
                is FragmentActivity -> {
                    return (context as FragmentActivity).isInMultiWindowMode
                }
                is Activity -> {
                    return (context as Activity).isInMultiWindowMode
                }
                else -> {
                    false
                }
            }
        } catch (e: java.lang.Exception) {
            // An exception is printed and treated as not multi-window, which makes a detach
            // destroy the controller.
            e.printStackTrace()
            return false
        }
    }

    //endregion

    internal fun setTestGpsLocation(isOn: Boolean) {
        knMapControlManager?.setTestGpsLocation(isON = isOn)
    }

    internal fun setTestLandCombineType(isCombineLoad: Boolean) {
        knMapControlManager?.setTestLandCombineType(isCombineLoad = isCombineLoad)
    }

    /**
     * Resuming runs on the calling thread. Pausing is launched on the network dispatcher in a new
     * scope that nothing keeps, so this call does not wait for it.
     */
    internal fun testPauseNetworkThread(isSuspending: Boolean) {
        if (isSuspending.not()) {
            PauseController.resume()
        } else {
            CoroutineScope(CoroutineDispatchers.instance.networkDispatcher()).launch(CoroutineName("resumeRequest")) {
                PauseController.pause()
            }
        }
    }

    fun startKpiLogging(
        mapViewId: String,
        startLogging: Boolean = false,
        loggingInterval : Long,
        aTransId : String,
        aStartName: String,
        aGoalName: String
    ) {
        // Every argument is forwarded in order, with startLogging defaulting to false.
        knMapControlManager?.startKpiLogging(
            mapViewId,
            startLogging,
            loggingInterval,
            aTransId,
            aStartName,
            aGoalName
        )
    }

    fun storeKpiLog() {
        knMapControlManager?.storeKpiLog()
    }

    @Throws(FileNotFoundException::class)
    fun printGraph() {
        knMapControlManager?.printGraph()
    }

    fun targetToRouteDistance(
        x: Float,
        y: Float,
        knroute: KNRoute
    ): FloatPoint {
        // Returns (0, 0) when no controller exists, the same value a zero distance would give.
        return knMapControlManager?.targetToRouteDistance(x, y, knroute) ?: FloatPoint(0.0f, 0.0f)
    }
}
