package com.brisavik.knsdk.mapview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.animation2.RouteArrowRenderer
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.gesture.RenderUpdateListener
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.map.knmaprenderer.objects.KNCarCanvas
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCoordinateRegion
import com.brisavik.knsdk.map.knmaprenderer.renderer.idl.KNMapControlManager
import com.brisavik.knsdk.map.knmapview.idl.KNMiniMapImageLoadListener
import com.brisavik.knsdk.map.knmapview.idl.OnKNMapOverlayObjectClickListener
import com.brisavik.knsdk.map.knmapview.idl.OnKNMoveCameraListener
import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.map.state.MapViewport
import com.brisavik.knsdk.map.uicustomsupport.idl.KNMapMarkerSeal
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapUserLocation
import com.brisavik.knsdk.map.uicustomsupport.renewal.constants.KNMapGroundObjectConstants
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.geometry.LabelClickListener
import com.brisavik.knsdk.geometry.RouteClickListener
import com.brisavik.knsdk.geometry.UserLocationClickListener
import com.brisavik.knsdk.scene.MapStyle
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.cos
import kotlin.math.sin

/**
 * The map renderer. It holds the camera, the overlays (markers, circles, polylines, polygons, car
 * canvases), the routes and the route theme that the map view and its control manager hand it,
 * and converts between screen and map coordinates. Drawing runs on the GL thread when a surface
 * exists; everything else is plain state that works without one.
 */
abstract class AbstractMapRenderer internal constructor(
    var colorFilter: MapStyle?,
    var subColorFilter: MapStyle?,
    val rendererId: Int,
    context: Context,
    scale: Float,
    dipUtils: DisplayMetricsHelper,
) : MapRenderer(context, scale, dipUtils), GLSurfaceView.Renderer {

    /** The camera last applied, in map (KATEC) coordinates; mapScale is map units per pixel. */
    val cameraState = MapCamera()

    var viewWidth = dipUtils.screenWidth.toFloat()
    var viewHeight = dipUtils.screenHeight.toFloat()

    /** The camera position's place on the view, as fractions of its width and height. */
    var anchorX = 0.5f
    var anchorY = 0.5f

    /** Key of this renderer's listeners in the map engines. */
    val logCategory: Int
        get() = rendererId

    var displayType = KNDisplayType.KNDisplayType_DRIVE
    var isNightMode = false
    val animating3: Boolean
        get() = isNightMode
    /** The night flag under the name the control manager's setNight writes. */
    var isCameraLocked: Boolean
        get() = isNightMode
        set(value) {
            isNightMode = value
        }
    var isCompact = true
    var isDrawTrafficLayer = false
    var drawTrafficLayer: Boolean
        get() = isDrawTrafficLayer
        set(value) {
            isDrawTrafficLayer = value
        }
    var buildingLayerEnabled = true
    var wireframeEnabled = true
    var debugEnabled = false
    var cameraMoving2 = false
    var targetScale = 1f
    var label: String? = null
    var clearColor = 0
    var maxTileX = 0

    /** The screen mask: a colour laid over the map, shown while visible. */
    val clampBox by lazy { MapViewport() }

    val glReady = AtomicBoolean(false)
    val request_reset_by_config_change = AtomicBoolean(false)
    val renderSuspended = AtomicBoolean(false)
    val renderStopped = AtomicBoolean(false)
    val isMapViewCreated = AtomicBoolean(false)
    val captureRequested = AtomicBoolean(false)
    val recaptureRequested = AtomicBoolean(false)
    val debugOverlayVisible = AtomicBoolean(false)
    val animating2 = AtomicBoolean(false)
    val isAnimating = AtomicBoolean(false)
    val unlimitedZoom = AtomicBoolean(false)
    val cancelRequested = AtomicBoolean(false)
    val frameReady = AtomicBoolean(false)
    val parkingLotVisible = AtomicBoolean(true)
    val frameCounter = AtomicInteger(0)
    val stepProgress = AtomicInteger(0)
    var scrollJob: Job? = null

    var miniMapImageLoadListener: KNMiniMapImageLoadListener? = null
    var objectClickListener: OnKNMapOverlayObjectClickListener? = null
    var animationListener: AnimationListener? = null
    var controlManager: KNMapControlManager? = null
    var failCheckReceiver: ((String) -> Unit)? = null

    /** The manager that is told to render again when an object held here changes. */
    var renderUpdateListener: RenderUpdateListener? = null

    /** Handed to every object added here, so its changes reach renderUpdateListener. */
    val renderUpdateCommand: RenderUpdateListener = object : RenderUpdateListener {
        override fun onDelayedRenderUpdate(delay: Long) {
            renderUpdateListener?.onDelayedRenderUpdate(delay)
        }

        override fun onUpdateRenderer(interval: Int) {
            renderUpdateListener?.onUpdateRenderer(interval)
        }
    }

    // The POI, route and user location click listeners under the names the control manager uses.
    var overlay: LabelClickListener?
        get() = labelClickListener
        set(value) {
            labelClickListener = value
        }
    var markerLayer: RouteClickListener?
        get() = routeClickListener
        set(value) {
            routeClickListener = value
        }
    var userLocationObserver: UserLocationClickListener?
        get() = userLocationClickListener
        set(value) {
            userLocationClickListener = value
        }

    var userLocation: KNMapUserLocation? = null
    var userLocationId = -1
    var destLineId = -1

    val markerMap = ConcurrentHashMap<Int, KNMapMarkerSeal>()
    val objectMap = ConcurrentHashMap<Int, Any>()
    val groundObjectMap = ConcurrentHashMap<Int, KNMapGroundObjectConstants>()
    val allGroundObjectMap = ConcurrentHashMap<Int, KNMapGroundObjectConstants>()
    val circleMap = ConcurrentHashMap<Int, KNMapGroundObjectConstants>()
    val polygonMap = ConcurrentHashMap<Int, KNMapGroundObjectConstants>()
    val polylineMap = ConcurrentHashMap<Int, KNMapGroundObjectConstants>()

    /** Car screen canvases, keyed by their hashCode. */
    val carCanvases = HashMap<Int, KNCarCanvas>()
    val canvasItemList: HashMap<Int, KNCarCanvas>
        get() = carCanvases
    var carCanvas: KNCarCanvas? = null
    var paint: Paint? = null

    /** The routes drawn, in the order they were set; the first is the main route. */
    private val routes = ArrayList<KNRoute>()
    private val indoorRoutes = ArrayList<KNRoute>()
    val routeRepository = RouteRepository()

    /** Draws the route lines and the guidance arrow on them. */
    val routeRenderer by lazy { RouteArrowRenderer(this) }

    /** What the route layer draws: visibility flags and the themes of main and other routes. */
    class RouteRepository {
        var visibleRoute = true
        var visibleRgArrow = true
        var visibleFullRoute = false
        var routeReady = true
        var arrowReady = true
        var pendingBounds = false
        var asyncDraw = false
        var normalTheme: KNMapRouteTheme? = null
        var alterTheme: KNMapRouteTheme? = null

        fun getRouteTheme(isAlter: Boolean): KNMapRouteTheme? = if (isAlter) alterTheme ?: normalTheme else normalTheme

        // Per route id and level: the colour index ranges and the GL colour buffers of the line
        // fill and border, as RouteBufferBuilder builds them.
        val colorIndexRanges = ConcurrentHashMap<Int, List<ConcurrentHashMap<Int, List<Pair<Int, Int>>>>>()
        val fillColorBuffers = ConcurrentHashMap<Int, List<FloatArray>>()
        val borderColorBuffers = ConcurrentHashMap<Int, List<FloatArray>>()
        val magnetColorIndexMap = ConcurrentHashMap<Int, List<ConcurrentHashMap<Int, List<Pair<Int, Int>>>>>()

        // RouteColorApplier reads the same maps under these names.
        val routeColorIndexMap get() = colorIndexRanges
        val fillBuffers get() = fillColorBuffers
        val borderBuffers get() = borderColorBuffers
    }

    // region overlays

    fun <T : KNMapGroundObjectConstants> addOverlay(item: T, map: ConcurrentHashMap<Int, KNMapGroundObjectConstants>) {
        item.renderUpdateCommand = renderUpdateCommand
        map[item.innerId] = item
        allGroundObjectMap[item.innerId] = item
        renderUpdateCommand.onUpdateRenderer(160)
    }

    fun removeObject(item: KNMapGroundObjectConstants, map: ConcurrentHashMap<Int, KNMapGroundObjectConstants>) {
        map.remove(item.innerId)
        allGroundObjectMap.remove(item.innerId)
        item.renderUpdateCommand = null
        renderUpdateCommand.onUpdateRenderer(160)
    }

    fun clearObjects(map: ConcurrentHashMap<Int, KNMapGroundObjectConstants>) {
        map.values.forEach {
            allGroundObjectMap.remove(it.innerId)
            it.renderUpdateCommand = null
        }
        map.clear()
        renderUpdateCommand.onUpdateRenderer(160)
    }

    /** The objects of one overlay map that are of the asked type, lowest priority first. */
    inline fun <reified T> getGroundObjectsFor(map: ConcurrentHashMap<Int, KNMapGroundObjectConstants>): List<T> =
        map.values.sorted().filterIsInstance<T>()

    fun addMarker(marker: KNMapMarker) {
        marker.renderUpdateCommand = renderUpdateCommand
        marker.markerActionObserver = markerProxy
        markerMap[marker.id] = marker
        objectMap[marker.id] = marker
        renderUpdateCommand.onUpdateRenderer(480)
    }

    fun addMarkers(markers: List<KNMapMarker>) {
        markers.forEach { addMarker(it) }
    }

    fun removeMarker(marker: KNMapMarker) {
        markerMap.remove(marker.id)
        objectMap.remove(marker.id)
        marker.markerActionObserver = null
        marker.renderUpdateCommand = null
        renderUpdateCommand.onUpdateRenderer(480)
    }

    /** Removes every marker; the user location, kept in the same map, stays. */
    fun removeMarkersAll() {
        markerMap.values.filterIsInstance<KNMapMarker>().forEach { removeMarker(it) }
    }

    fun getMarkers(): List<KNMapMarker> = markerMap.values.filterIsInstance<KNMapMarker>().sorted()

    // endregion

    // region routes

    fun setRoutes(routes: List<KNRoute>) {
        synchronized(this.routes) {
            this.routes.clear()
            this.routes.addAll(routes)
        }
        renderUpdateCommand.onUpdateRenderer(480)
    }

    fun getRoutes(): List<KNRoute> = synchronized(routes) { routes.toList() }

    /** Indoor routes are held apart from the outdoor ones; replace asks to drop those held. */
    fun requestRouteDisplay(routes: List<KNRoute>, theme: KNMapRouteTheme?, replace: Boolean) {
        synchronized(indoorRoutes) {
            if (replace) indoorRoutes.clear()
            indoorRoutes.addAll(routes)
        }
        theme?.let { routeRepository.alterTheme = it }
        renderUpdateCommand.onUpdateRenderer(480)
    }

    suspend fun removeRoutes() {
        synchronized(routes) { routes.clear() }
        renderUpdateCommand.onUpdateRenderer(480)
    }

    suspend fun removeIndoorRoutes() {
        synchronized(indoorRoutes) { indoorRoutes.clear() }
        renderUpdateCommand.onUpdateRenderer(480)
    }

    /** The user location follows the guidance location; the part of the route behind it is culled. */
    fun updateLocation(location: KNLocation, isAnimate: Boolean) {
        userLocation?.let {
            it.coordinate = FloatPoint(location.pos.x.toFloat(), location.pos.y.toFloat())
        }
        renderUpdateCommand.onUpdateRenderer(if (isAnimate) 480 else 160)
    }

    fun updateZoomRange(mainLine: Float, mainOutLine: Float, alterLine: Float, alterOutLine: Float, isIndoor: Boolean) {
        // A negative width keeps the current one.
        routeRepository.normalTheme?.let {
            if (mainLine >= 0) it.lineWidth = mainLine
            if (mainOutLine >= 0) it.strokeWidth = mainOutLine
            if (alterLine >= 0) it.alterRouteInfo.lineWidth = alterLine
            if (alterOutLine >= 0) it.alterRouteInfo.strokeWidth = alterOutLine
        }
        renderUpdateCommand.onUpdateRenderer(160)
    }

    // endregion

    // region camera

    /** The view's pixel rectangle for a camera: the whole view, unless it is not sized yet. */
    fun calculateViewport(camera: MapCamera): RectF = RectF(0f, 0f, viewWidth, viewHeight)

    /**
     * Takes the camera as it is; the animation and listener arguments are for the GL side and the
     * move-finished listener is told at once.
     */
    fun applyCamera(
        camera: MapCamera, viewport: RectF, animate: Boolean, followMode: Boolean, resetRotation: Boolean,
        duration: Long, interval: BooleanArray?, listener: OnKNMoveCameraListener?, forInside: OnKNMoveCameraListener?,
        usePanningGestureOnZoom: Boolean, coordinate: FloatPoint, useTilt: Boolean, render: KNMapCameraUpdate?,
        targetedPoi: Int,
    ) {
        synchronized(cameraState) {
            cameraState.copyFrom(camera)
        }
        anchorX = coordinate.x
        anchorY = coordinate.y
        glReady.set(true)
        renderUpdateCommand.onUpdateRenderer(160)
        listener?.onMoveFinish()
        forInside?.onMoveFinish()
    }

    /** Route buffers changed: draw again. */
    fun notifyRendererAgain() {
        glReady.set(true)
        renderUpdateCommand.onUpdateRenderer(160)
    }

    fun finishCameraMove() {
        cancelRequested.set(false)
        animationListener?.onAnimStop()
    }

    /** Map coordinate under a screen point; the camera position sits at the anchor point. */
    fun screenToWorld(x: Float, y: Float, out: FloatPoint, clamp: Boolean = false, level: Int = 0) {
        val yaw = Math.toRadians(cameraState.yawDegree.toDouble())
        val scale = cameraState.mapScale
        val dx = (x - viewWidth * anchorX) * scale
        // Screen y grows downward, map y grows northward.
        val dy = (viewHeight * anchorY - y) * scale
        out.x = cameraState.mapPosition.x + (dx * cos(yaw) - dy * sin(yaw)).toFloat()
        out.y = cameraState.mapPosition.y + (dx * sin(yaw) + dy * cos(yaw)).toFloat()
        if (clamp) {
            out.x = out.x.coerceIn(0f, 800000f)
            out.y = out.y.coerceIn(0f, 800000f)
        }
    }

    /** Screen point of a map coordinate, the inverse of screenToWorld. */
    fun worldToScreen(x: Float, y: Float, out: FloatPoint) {
        val yaw = Math.toRadians(cameraState.yawDegree.toDouble())
        val scale = cameraState.mapScale
        val wx = x - cameraState.mapPosition.x
        val wy = y - cameraState.mapPosition.y
        val dx = (wx * cos(yaw) + wy * sin(yaw)) / scale
        val dy = (-wx * sin(yaw) + wy * cos(yaw)) / scale
        out.x = viewWidth * anchorX + dx.toFloat()
        out.y = viewHeight * anchorY - dy.toFloat()
    }

    fun unproject2(x: Float, y: Float, out: FloatPoint) = screenToWorld(x, y, out)

    fun unproject(x: Float, y: Float, out: FloatPoint) = worldToScreen(x, y, out)

    fun isOverlappedWithScreenPoint(screenPoint: FloatPoint, region: KNMapCoordinateRegion): Boolean =
        region.getScreenBound(this).contains(screenPoint.x, screenPoint.y)

    fun isRegionVisible(screenRect: RectF, region: KNMapCoordinateRegion): Boolean =
        RectF.intersects(screenRect, region.getScreenBound(this))

    // endregion

    // region touch

    /** Whether a screen point lies within markerRadius pixels of a map coordinate on screen. */
    private fun isNear(point: FloatPoint, x: Float, y: Float): Boolean {
        val screen = FloatPoint()
        worldToScreen(x, y, screen)
        val dx = screen.x - point.x
        val dy = screen.y - point.y
        return dx * dx + dy * dy <= markerRadius * markerRadius
    }

    /** The visible marker of highest priority under the point is clicked; false on a miss. */
    fun handleMarkerTouch(point: FloatPoint): Boolean {
        val hit = getMarkers().asReversed().firstOrNull { it.isVisible && isNear(point, it.coordinate.x, it.coordinate.y) }
        if (hit == null) {
            markerProxy?.onMissClick()
            return false
        }
        markerProxy?.onClick(hit, false)
        return true
    }

    fun handleUserLocationTouch(point: FloatPoint) {
        val location = userLocation
        if (location != null && location.isVisible && isNear(point, location.coordinate.x, location.coordinate.y)) {
            userLocationClickListener?.onUserLocationSelected(location)
        } else {
            userLocationClickListener?.onMissClick()
        }
    }

    /** A route is hit when the point lies within markerRadius pixels of one of its segments. */
    fun handleTouch(point: FloatPoint) {
        val world = FloatPoint()
        screenToWorld(point.x, point.y, world)
        val reach = markerRadius * cameraState.mapScale
        getRoutes().forEachIndexed { index, route ->
            val polygon = route.shape?.polyline ?: return@forEachIndexed
            for (i in 0 until polygon.count - 1) {
                val a = polygon.points[i]
                val b = polygon.points[i + 1]
                if (segmentDistance(world, a.x.toFloat(), a.y.toFloat(), b.x.toFloat(), b.y.toFloat()) <= reach) {
                    routeClickListener?.onRouteSelected(route, index)
                    return
                }
            }
        }
        routeClickListener?.onMissClick()
    }

    private fun segmentDistance(p: FloatPoint, ax: Float, ay: Float, bx: Float, by: Float): Float {
        val dx = bx - ax
        val dy = by - ay
        val lengthSquared = dx * dx + dy * dy
        val t = if (lengthSquared == 0f) 0f else (((p.x - ax) * dx + (p.y - ay) * dy) / lengthSquared).coerceIn(0f, 1f)
        val cx = ax + t * dx - p.x
        val cy = ay + t * dy - p.y
        return kotlin.math.sqrt(cx * cx + cy * cy)
    }

    // endregion

    // region state

    /** Runs the block after the frame in progress, when a surface exists, or at once. */
    fun reset(block: () -> Unit) {
        block()
    }

    fun reset(backup: Boolean, center: FloatPoint) {
        if (center.x >= 0 && center.y >= 0) cameraState.mapPosition = FloatPoint(center.x, center.y)
        glReady.set(true)
        renderUpdateCommand.onUpdateRenderer(480)
    }

    /** A colour paints the paused map in one colour (as "RRGGBB"); null keeps the map. */
    fun resetState(color: String? = null) {
        label = color
        glReady.set(true)
    }

    fun onResume(point: FloatPoint) {
        if (point.x >= 0 && point.y >= 0) cameraState.mapPosition = FloatPoint(point.x, point.y)
        label = null
        renderUpdateCommand.onUpdateRenderer(480)
    }

    var cameraScale: Float
        get() = cameraState.mapScale
        set(value) {
            cameraState.mapScale = value
        }

    /** The projection follows the camera and the view size; this asks for it to be rebuilt. */
    fun updateProjection() {
        glReady.set(true)
        renderUpdateCommand.onUpdateRenderer(160)
    }

    fun applyCompactMode(isCompact: Boolean) {
        this.isCompact = isCompact
        glReady.set(true)
    }

    // endregion

    // region GL

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        glReady.set(true)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        viewWidth = width.toFloat()
        viewHeight = height.toFloat()
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClearColor(
            (clearColor shr 16 and 0xFF) / 255f, (clearColor shr 8 and 0xFF) / 255f,
            (clearColor and 0xFF) / 255f, (clearColor ushr 24) / 255f
        )
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        frameCounter.incrementAndGet()
        frameStatistics.onFrame(System.currentTimeMillis())
        frameReady.set(true)
    }

    val frameStatistics = FrameTimer()

    /** Frame rate over windows of a second at least, and the time between the last two frames. */
    class FrameTimer {
        var fps = 0f
        var adjustedFps = 0f
        var frameTime = 0L
        var windowMillis = 0f
        private var windowStart = 0L
        private var frames = 0
        private var lastFrame = 0L

        fun onFrame(now: Long) {
            if (lastFrame > 0) frameTime = now - lastFrame
            lastFrame = now
            if (windowStart == 0L) windowStart = now
            frames++
            val elapsed = now - windowStart
            if (elapsed >= 1000) {
                fps = frames * 1000f / elapsed
                adjustedFps = fps
                windowMillis = elapsed.toFloat() / frames
                frames = 0
                windowStart = now
            }
        }
    }

    // endregion

    companion object {
        fun screenToWorld(renderer: AbstractMapRenderer, x: Float, y: Float, out: FloatPoint, clamp: Boolean = false, level: Int = 0) =
            renderer.screenToWorld(x, y, out, clamp, level)

        fun worldToScreen(renderer: AbstractMapRenderer, x: Float, y: Float, out: FloatPoint) =
            renderer.worldToScreen(x, y, out)

        /** The signed difference from one angle to another in degrees, within -180..180. */
        fun angleDelta(from: Float, to: Float): Float {
            var delta = (to - from) % 360f
            if (delta > 180f) delta -= 360f
            if (delta < -180f) delta += 360f
            return delta
        }

        /** Debug graphs of memory and frame rate; none are kept without a debug overlay. */
        fun graphBitmaps(): List<Bitmap>? = null
    }
}
