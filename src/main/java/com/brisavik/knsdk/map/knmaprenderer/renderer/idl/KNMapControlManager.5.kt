package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.content.Context
import android.graphics.RectF
import android.view.View
import androidx.car.app.SurfaceCallback
import com.brisavik.knsdk.animation2.CameraAnimator
import com.brisavik.knsdk.camera2.CameraFitter
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.concurrent.AtomicIntBox
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.kpi.KpiSender
import com.brisavik.knsdk.listener.PriorityClickListener
import com.brisavik.knsdk.map.knmaploader.parking.settings.KNMapParkingLotProperties
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCoordinateRegion
import com.brisavik.knsdk.map.knmapview.KNBaseMapView
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.TouchType
import com.brisavik.knsdk.map.knmapview.idl.KNMapPOIProperties
import com.brisavik.knsdk.map.knmapview.idl.KNMapRouteProperties
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewApi
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.knmapview.idl.OnKNMoveCameraListener
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolygon
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolyline
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapSegmentPolyline
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapUserLocation
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.mapview.AnimationListener
import com.brisavik.knsdk.mapview.EglSurfaceRenderer
import com.brisavik.knsdk.rendering.RenderUpdateListener
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class KNMapControlManager(
    private val context: Context,
    private var mapView: KNBaseMapView?,
) : KNMapViewApi, KNCameraUpdateAnimationObserver, KNRouteThemeStateObserver, AnimationListener,
    RenderUpdateListener {

    private var upToDoubleTapTouchType: TouchType? = null
    private var touchEventPointCount = 0
    private lateinit var cameraAnimator: CameraAnimator
    private var visibleTraffic = false
    /**
     * Anchor as a fraction of the view; (0.5, 0.5) is the view centre. moveCamera falls back to it
     * when the update's anchor is negative.
     */
    private var anchor = FloatPoint(0.5f, 0.5f)
    private val maxScale = AtomicIntBox(0)
    private var viewHeight = 0f
    private var upToTouchType: TouchType? = null
    private var touchCount = 0
    /**
     * Starts as true until something clears it through the returned AtomicBoolean.
     */
    private var multiWindowEnter = AtomicBoolean(true)
    private var viewWidth = 0f
    private var lastTouchType: TouchType? = null
    private var zoom = 10f
    private val tiltBits: AtomicIntBox = AtomicIntBox(0)
    private var tilt = 0f
    private var retryCount = 0
    /**
     * Holds the raw bits of a Float, so the sync camera thread can read the animated zoom
     * atomically through Float.fromBits.
     */
    private val zoomBits: AtomicIntBox = AtomicIntBox(0)
    private var mapViewEventListener: KNMapViewEventListener? = null
    private var poiProperties: KNMapPOIProperties? = null
    private var parkingLotProperties: KNMapParkingLotProperties? = null
    private var routeProperties: KNMapRouteProperties? = null
    private val cameraCallback: OnKNMoveCameraListener
    private lateinit var routeTheme: KNMapRouteTheme
    private val userLocation: KNMapUserLocation
    private val priorityClickHandler: PriorityClickHandler
    private val userLocationClickObserver: RenderUpdateListener
    private var surfaceImageRenderer: EglSurfaceRenderer? = null
    private var cameraMoving = false
    private var useTiltGesture = false
    private var useZoomGesture = false
    private var useBearingGesture = false
    private var usePanningGesture = false
    private var usePanningGestureOnZoom = false
    private var onPauseState = false
    private var visibleBuilding = true
    private val bearingBits: AtomicIntBox
    private val busyFlag: AtomicBoolean
    private var coordinate: FloatPoint? = null
    private var animationTimer: KpiSender? = null

    /**
     * False when no renderer is active. This reflects the renderer's layer state, not the
     * visibleTraffic field.
     */
    val traffic: Boolean
        get() {
            val mapRenderer = this.activeRenderer()
            return mapRenderer?.isDrawTrafficLayer ?: false
        }

    internal fun getMbrCheckCallBack(): OnKNMoveCameraListener {
        return cameraCallback
    }

    internal val priorityClickListener: PriorityClickListener
        get() = priorityClickHandler

    internal val renderer: AbstractMapRenderer?
        get() = activeRenderer()

    /**
     * Null until a surface renderer has been set.
     */
    val surfaceCallBack: SurfaceCallback?
        get() {
            surfaceImageRenderer?.let {
                return it.surfaceCallback
            }
            return null
        }

    val night: Boolean
        get() {
            val mapRenderer = this.activeRenderer()
            return mapRenderer?.isNightMode ?: false
        }

    /**
     * Returns the map coordinate under the view centre, for example unprojecting (540, 960) for a
     * 1080x1920 view. Returns (0, 0) when no renderer is active.
     */
    val mapToCenter: FloatPoint
        get() {
            this.onUpdateRenderer(120)
            val mapRenderer = this.activeRenderer()
            mapRenderer?.let {
                this.onUpdateRenderer(60)
                val katec = FloatPoint(0f, 0f)
                it.unproject2(it.viewWidth / 2f, it.viewHeight / 2f, katec)
                return katec
            }
            return FloatPoint(0f, 0f)
        }

    fun getMapViewEventListener(): KNMapViewEventListener? {
        return mapViewEventListener
    }

    internal fun getNowTouchType(): TouchType? {
        return lastTouchType
    }

    fun getOnPauseState(): Boolean {
        return onPauseState
    }

    /**
     * Returns the shared flag itself, so callers can change busyFlag in place.
     */
    internal fun getPanningEndQue(): AtomicBoolean {
        return busyFlag
    }

    fun getParkingLotProperties(): KNMapParkingLotProperties? {
        return parkingLotProperties
    }

    fun getPoiProperties(): KNMapPOIProperties? {
        return poiProperties
    }

    fun getRetryCount(): Int {
        return retryCount
    }

    fun getRouteProperties(): KNMapRouteProperties? {
        return routeProperties
    }

    internal fun getRouteTheme(): KNMapRouteTheme {
        return routeTheme
    }

    internal fun getSurfaceManager(): EglSurfaceRenderer? {
        return surfaceImageRenderer
    }

    internal fun getTouchCount(): Int {
        return touchCount
    }

    internal fun getTouchEventPointCount(): Int {
        return touchEventPointCount
    }

    internal fun getUpToDoubleTapTouchType(): TouchType? {
        return upToDoubleTapTouchType
    }

    internal fun getUpToTouchType(): TouchType? {
        return upToTouchType
    }

    fun getUseBearingGesture(): Boolean {
        return useBearingGesture
    }

    fun getUsePanningGesture(): Boolean {
        return usePanningGesture
    }

    fun getUsePanningGestureOnZoom(): Boolean {
        return usePanningGestureOnZoom
    }

    fun getUseTiltGesture(): Boolean {
        return useTiltGesture
    }

    fun getUseZoomGesture(): Boolean {
        return useZoomGesture
    }

    fun getUserLocation(): KNMapUserLocation {
        return userLocation
    }

    internal fun getViewHeight(): Float {
        return viewHeight
    }

    internal fun getViewWidth(): Float {
        return viewWidth
    }

    internal fun isMultiWindowEnter(): AtomicBoolean {
        return multiWindowEnter
    }

    fun isVisibleBuilding(): Boolean {
        return visibleBuilding
    }

    fun isVisibleTraffic(): Boolean {
        return visibleTraffic
    }

    /**
     * Returns (0, 0) when no renderer is active, because screenPoint is never written in that
     * case.
     */
    override fun katecToScreen(katec: FloatPoint): FloatPoint {
        this.onUpdateRenderer(120)
        val screenPoint = FloatPoint(0f, 0f)
        val mapRenderer = this.activeRenderer()
        if (mapRenderer != null) {
            mapRenderer.screenToWorld(katec.x, katec.y, screenPoint)
        } else {
            FloatPoint(0f, 0f)
        }
        this.onUpdateRenderer(60)
        return screenPoint
    }

    /**
     * A measured size of 0 means the view has not been laid out yet, so the screen dimension
     * stands in for it. Without a map view, the renderer's view size is used, and failing that,
     * display metrics.
     */
    internal fun getViewRect(): RectF {
        val viewRect = RectF()
        if (mapView != null) {
            viewRect.left = 0f
            viewRect.right = if (View.MeasureSpec.getSize(mapView!!.measuredWidth)
                    .toFloat() == 0f
            ) mapView!!.knDipUtils.screenWidth else
                View.MeasureSpec.getSize(mapView!!.measuredWidth).toFloat()
            viewRect.top = 0f
            viewRect.bottom = if (View.MeasureSpec.getSize(mapView!!.measuredHeight)
                    .toFloat() == 0f
            ) mapView!!.knDipUtils.screenHeight else
                View.MeasureSpec.getSize(mapView!!.measuredHeight).toFloat()
            return viewRect
        }
        val mapRenderer = this.activeRenderer()
        val width = mapRenderer?.viewWidth ?: DisplayMetricsHelper(context, false).screenWidth
        val mapRenderer1 = this.activeRenderer()
        val height = mapRenderer1?.viewHeight ?: DisplayMetricsHelper(context, false).screenHeight
        viewRect.set(0f, 0f, width, height)
        return viewRect
    }

    fun hideDebugOverlayView() {
        this.activeRenderer()?.debugOverlayVisible?.set(false)
    }

    /**
     * The colour update is launched on a background coroutine. This method and its renderer reset
     * therefore return before the route colour actually changes.
     */
    internal fun indoorRouteColorUpdate(type: Int) {
        this.onUpdateRenderer(120)
        val mapRenderer = this.activeRenderer()
        mapRenderer?.let { renderer ->
            val routeRenderer = renderer.routeRenderer
            CoroutineScope(CoroutineDispatchers.CobjDispatchers.cobjBackground.value)
                .launch(CoroutineName("routeColorUpdate")) {
                    routeRenderer.updateRouteColor(true, type)
                }
        }
        this.onUpdateRenderer(60)
    }

    internal fun indoorRouteSizeUpdate(mainLine: Float, mainOutLine: Float, alterLine: Float, alterOutLine: Float) {
        this.onUpdateRenderer(120)
        this.activeRenderer()?.updateZoomRange(
            mainLine, mainOutLine, alterLine, alterOutLine, true
        )
        this.onUpdateRenderer(60)
    }

    /**
     * Sentinels in the camera mean "keep the current value": position components at or below 0,
     * zoom at or below 0, bearing exactly -999 and negative tilt or anchor components. For
     * example, a zoom of 0 keeps getZoom().
     */
    override fun moveCamera(cameraUpdate: KNMapCameraUpdate, withUserLocation: Boolean, useNorthHeadingMode: Boolean) {
        // Stops any running animation first, so it cannot keep writing camera values over the move
        // requested here. cameraAnimator is lateinit and must be assigned before the first call.
        cameraAnimator.cancel()
        val camera = cameraUpdate.camera
        // 1 when the camera has to be fitted to bounds or a region instead of a plain move
        var stage = 0
        if (camera.bounds != null || camera.region != null) {
            stage = 1
        }
        val viewState = MapCamera()
        val position = FloatPoint(
            if (camera.position.x > 0f) camera.position.x else this.getCoordinate().x,
            if (camera.position.y > 0f) camera.position.y else this.getCoordinate().y
        )
        viewState.mapPosition = position
        viewState.mapScale = if (camera.zoom > 0f) camera.zoom else this.getZoom()
        // -999 is the "no bearing" marker rather than a range check, because negative bearings are
        // valid values.
        viewState.yawDegree = if (camera.bearing == -999f) this.getBearing() else camera.bearing
        viewState.pitch = if (camera.tilt >= 0f) camera.tilt else this.getTilt()
        val mapViewAnchor = FloatPoint(
            if (camera.anchor.x >= 0f) camera.anchor.x else this.anchor.x,
            if (camera.anchor.y >= 0f) camera.anchor.y else this.anchor.y
        )
        // The fix-angle setting on the user location changes only for bounds or region updates. A
        // plain move leaves it as it was.
        if (camera.bounds != null || camera.region != null) {
            this.userLocation.setFixAngle(useNorthHeadingMode)
        }
        this.onUpdateRenderer(480)
        // The plain-move case passes cameraUpdate and sets the last flag to true, since stage xor
        // 1 is 1 only when stage is 0. The bounds or region case passes null and false and leaves
        // the final placement to CameraFitter below.
        moveToCamera(
            viewState,
            false,
            null,
            this.cameraCallback,
            0L,
            withUserLocation,
            null,
            false,
            null,
            false,
            mapViewAnchor,
            if (stage != 0) null else cameraUpdate,
            cameraUpdate.clone(),
            useNorthHeadingMode,
            stage xor 1 != 0
        )
        this.onDelayedRenderUpdate(960L)
        if (camera.bounds == null && camera.region == null) {
            return
        } else {
            // Fitting to bounds or a region runs after the initial move, so its result is what
            // stays on screen. It also gets the longer 2880 ms delayed render update.
            CameraFitter(this).fitCameraAnimated(
                cameraUpdate.clone(), 0L, false, withUserLocation, cameraUpdate, true, useNorthHeadingMode
            )
            this.onDelayedRenderUpdate(2880L)
        }
    }

    /**
     * Returns an empty rect when no renderer is active or the region yields no screen bound.
     */
    override fun getScreenRect(region: KNMapCoordinateRegion): RectF {
        val screenRect = RectF()
        val mapRenderer = this.activeRenderer()
        if (mapRenderer != null) {
            val rect = region.getScreenBound2(this.getViewRect(), this.getZoom(), this)
            rect?.let {
                screenRect.set(it.toRectF())
            }
        }
        return screenRect
    }

    override fun isOverlappedWithScreenRect(screenRect: RectF, region: KNMapCoordinateRegion): Boolean {
        val mapRenderer = this.activeRenderer()
        return mapRenderer?.isRegionVisible(screenRect, region) ?: false
    }

    override fun isOverlappedWithScreenPoint(screenPoint: FloatPoint, region: KNMapCoordinateRegion): Boolean {
        val mapRenderer = this.activeRenderer()
        return mapRenderer?.isOverlappedWithScreenPoint(screenPoint, region) ?: false
    }

    /**
     * Events for any theme other than the current routeTheme are ignored. routeTheme is lateinit,
     * so it must be set before these observer callbacks arrive.
     */
    override fun isRgArrowVisibleChange(themeId: Int, isRgArrowChange: Boolean) {
        if (routeTheme.id != themeId) {
            return
        }
        setOnOffRouteArrow(isRgArrowChange)
    }

    override fun isRouteVisibleChange(themeId: Int, isRouteVisibleChange: Boolean) {
        if (routeTheme.id != themeId) {
            return
        }
        setOnOffRoute(isRouteVisibleChange)
    }

    override fun getPolylines(): List<KNMapPolyline> {
        val mapRenderer = this.activeRenderer()
        return mapRenderer?.getGroundObjectsFor(mapRenderer.polylineMap) ?: emptyList()
    }

    override fun getSegmentPolylines(): List<KNMapSegmentPolyline> {
        val mapRenderer = this.activeRenderer()
        return mapRenderer?.getGroundObjectsFor(mapRenderer.polylineMap) ?: emptyList()
    }

    override fun getPolygons(): List<KNMapPolygon> {
        val mapRenderer = this.activeRenderer()
        return mapRenderer?.getGroundObjectsFor(mapRenderer.polygonMap) ?: emptyList()
    }

    override fun getMarkers(): List<KNMapMarker> {
        val mapRenderer = this.activeRenderer()
        return mapRenderer?.getMarkers() ?: emptyList()
    }

    override fun getRoutes(): List<KNRoute> {
        val mapRenderer = this.activeRenderer()
        return mapRenderer?.getRoutes() ?: emptyList()
    }

    // While the camera is animating, the sync camera thread reads the animated value instead of the stored one.
    fun getZoom(): Float {
        val currentThread = Thread.currentThread().name
        if (cameraMoving && currentThread.contains("sync_camera_handler_thread")) {
            return Float.fromBits(zoomBits.atomic.get())
        } else {
            return this.zoom
        }
    }

    /**
     * Same rule as getZoom. While cameraMoving is set, the sync camera thread reads tiltBits, and
     * other threads read the stored tilt.
     */
    fun getTilt(): Float {
        val currentThread = Thread.currentThread().name
        return if (cameraMoving && currentThread.contains("sync_camera_handler_thread")) {
            Float.fromBits(tiltBits.atomic.get())
        } else {
            this.tilt
        }
    }

    /**
     * Order matters here. The user location gets its map view and control manager before rendering
     * resumes and before the renderer holds it. A map view that is not a KNMapView is passed as
     * null.
     */
    internal fun initMapView() {
        userLocation.setMapView(if (mapView is KNMapView) mapView as KNMapView else null)
        userLocation.setControlManager(this)
        parkingLotProperties?.bindReceiver()
        this.resumeRendering()
        this.activeRenderer()?.let {
            val location = userLocation
            it.userLocation = location
            // registers the user location and its destination line with the renderer
            it.userLocationId = location.id
            // The user location is stored under the same id in both markerMap and objectMap, so
            // both marker and object lookups find it.
            it.markerMap.put(location.id, location)
            it.objectMap.put(location.id, location)
            location.destLine?.let { destLine ->
                it.destLineId = destLine.innerId
                // The destination line is keyed by its innerId in both ground-object maps.
                it.groundObjectMap.put(it.destLineId, destLine)
                it.allGroundObjectMap.put(it.destLineId, destLine)
            }
            it.failCheckReceiver = parkingLotProperties?.failCheckReceiver
            it.userLocationObserver = userLocationClickObserver
            it.animationListener = this
            it.controlManager = this
        }
        // A delayed render update follows setup, so the newly registered objects get drawn.
        this.onDelayedRenderUpdate(3500L)
    }
}
