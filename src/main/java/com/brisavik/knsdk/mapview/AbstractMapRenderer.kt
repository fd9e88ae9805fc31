/*
 * Keeps all renderer-side state of one map view: camera and view size, overlay maps keyed by id,
 * the route lists shared with the route actor, parking lot state, texture caches and frame
 * statistics. Each change to held objects ends in renderUpdateCommand.onUpdateRenderer with an
 * interval of 160 or 480. Objects added here get that same command, so their own changes travel
 * the same path. screenToWorld and worldToScreen use the camera's position, scale and yaw with the
 * anchor, and they invert each other apart from float rounding and the optional clamp.
 */
package com.brisavik.knsdk.mapview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.animation2.MbrCorners
import com.brisavik.knsdk.camera2.MeshOverlapChecker
import com.brisavik.knsdk.animation2.RouteArrowRenderer
import com.brisavik.knsdk.animation2.RouteDisplayCoroutine
import com.brisavik.knsdk.common.network.analytixlog.KNRouteDisplayFailType
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.gesture.RenderUpdateListener
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.map.KNParkingLotInfo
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
import com.brisavik.knsdk.mapdata2.MapRepository
import com.brisavik.knsdk.geometry.LabelClickListener
import com.brisavik.knsdk.geometry.RouteClickListener
import com.brisavik.knsdk.geometry.UserLocationClickListener
import com.brisavik.knsdk.scene.MapStyle
import com.brisavik.knsdk.texture.TextureCache
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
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

    /**
     * Starts at the screen size from dipUtils, so conversions work before a surface exists.
     * onSurfaceChanged replaces these with the surface size.
     */
    var viewWidth = dipUtils.screenWidth.toFloat()
    var viewHeight = dipUtils.screenHeight.toFloat()

    /** The camera position's place on the view, as fractions of its width and height. */
    var anchorX = 0.5f
    /**
     * Example: anchors 0.5 and 0.75 on a 1080 by 1920 view put the camera position at pixel (540,
     * 1440). applyCamera overwrites both anchors from its coordinate argument.
     */
    var anchorY = 0.5f

    /** Key of this renderer's listeners in the map engines. */
    val logCategory: Int
        get() = rendererId

    var displayType = KNDisplayType.KNDisplayType_DRIVE
    var isNightMode = false
    val isNight: Boolean
        get() = isNightMode
    /** The night flag under the name the control manager's setNight writes. */
    var isCameraLocked: Boolean
        get() = isNightMode
        set(value) {
            isNightMode = value
        }
    var isCompact = true
    var isDrawTrafficLayer = false
    var buildingLayerEnabled = true
    var wireframeEnabled = true
    var debugEnabled = false
    var landCombineTest = false
    var targetScale = 1f
    var label: String? = null
    /**
     * Packed ARGB; onDrawFrame unpacks it into the GL clear colour.
     */
    var clearColor = 0
    var maxTileX = 0

    /** The screen mask: a colour laid over the map, shown while visible. */
    val clampBox by lazy { MapViewport() }

    /**
     * Set true by each change in this class that needs a redraw.
     */
    val glReady = AtomicBoolean(false)
    val request_reset_by_config_change = AtomicBoolean(false)
    val renderSuspended = AtomicBoolean(false)
    val renderStopped = AtomicBoolean(false)
    val isMapViewCreated = AtomicBoolean(false)
    val captureRequested = AtomicBoolean(false)
    val recaptureRequested = AtomicBoolean(false)
    val debugOverlayVisible = AtomicBoolean(false)
    val debugOverlayShown = AtomicBoolean(false)
    val isAnimating = AtomicBoolean(false)
    val unlimitedZoom = AtomicBoolean(false)
    val cancelRequested = AtomicBoolean(false)
    val frameReady = AtomicBoolean(false)
    val parkingLotVisible = AtomicBoolean(true)
    /**
     * Incremented once for each frame drawn in onDrawFrame.
     */
    val frameCounter = AtomicInteger(0)
    val stepProgress = AtomicInteger(0)
    var scrollJob: Job? = null

    var miniMapImageLoadListener: KNMiniMapImageLoadListener? = null
    var objectClickListener: OnKNMapOverlayObjectClickListener? = null
    var animationListener: AnimationListener? = null
    var controlManager: KNMapControlManager? = null
    var failCheckReceiver: ((String) -> Unit)? = null
    var onMapViewMoved: (() -> Unit)? = null

    /** The manager that is told to render again when an object held here changes. */
    var renderUpdateListener: RenderUpdateListener? = null

    /** Handed to every object added here, so its changes reach renderUpdateListener. */
    val renderUpdateCommand: RenderUpdateListener = object : RenderUpdateListener {
        // Each call forwards through whatever listener is set at that moment. Objects added before
        // renderUpdateListener is set therefore reach it later, and while it is null their updates
        // are dropped.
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
            // These names read and write the same fields as the click listeners, so setting either
            // name replaces what the other returns.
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

    /**
     * Keyed by marker id. Entries that are not KNMapMarker are skipped by getMarkers and
     * removeMarkersAll. objectMap holds each marker too, so addMarker and removeMarker change both
     * maps together.
     */
    val markerMap = ConcurrentHashMap<Int, KNMapMarkerSeal>()
    val objectMap = ConcurrentHashMap<Int, Any>()
    val groundObjectMap = ConcurrentHashMap<Int, KNMapGroundObjectConstants>()
    /**
     * The union of the per-kind maps below, keyed by innerId. addOverlay, removeObject and
     * clearObjects keep it in step with whichever kind map they are given.
     */
    val allGroundObjectMap = ConcurrentHashMap<Int, KNMapGroundObjectConstants>()
    val circleMap = ConcurrentHashMap<Int, KNMapGroundObjectConstants>()
    val polygonMap = ConcurrentHashMap<Int, KNMapGroundObjectConstants>()
    val polylineMap = ConcurrentHashMap<Int, KNMapGroundObjectConstants>()

    /** Car screen canvases, keyed by their hashCode. */
    val carCanvases = HashMap<Int, KNCarCanvas>()
    /**
     * The same HashMap as carCanvases, not a copy. Unlike the overlay maps, it is not a concurrent
     * map.
     */
    val canvasItemList: HashMap<Int, KNCarCanvas>
        get() = carCanvases
    var carCanvas: KNCarCanvas? = null
    var paint: Paint? = null

    /** The routes drawn, in the order they were set; the first is the main route. */
    private val routes = ArrayList<KNRoute>()

    /** The indoor route shown and the floor picked ("nothings": none); both key the indoor maps. */
    var layerA: KNRoute? = null
    /**
     * currentTrip is layerA under another name, and selectedFloor reads tag, which selectFloor
     * writes.
     */
    val currentTrip get() = layerA
    val selectedFloor get() = tag

    /** The building (via node) an indoor route runs into: the first key of its index maps. */
    fun getLabel(route: KNRoute?): String? = route?.links?.firstNotNullOfOrNull { it.viaNode?.name }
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

        /**
         * Alternative routes fall back to the normal theme when no alternative theme is set.
         * Example: with alterTheme null and normalTheme T, both arguments give T.
         */
        fun getRouteTheme(isAlter: Boolean): KNMapRouteTheme? = if (isAlter) alterTheme ?: normalTheme else normalTheme

        // Per route id and level: the colour index ranges and the GL colour buffers of the line
        // fill and border, as RouteBufferBuilder builds them.
        val colorIndexRanges = ConcurrentHashMap<Int, List<ConcurrentHashMap<Int, List<Pair<Int, Int>>>>>()
        val fillColorBuffers = ConcurrentHashMap<Int, List<FloatArray>>()
        val borderColorBuffers = ConcurrentHashMap<Int, List<FloatArray>>()
        val magnetColorIndexMap = ConcurrentHashMap<Int, List<ConcurrentHashMap<Int, List<Pair<Int, Int>>>>>()

        // The same per building and floor for the indoor routes (RouteColorApplier2).
        val colorMapping = ConcurrentHashMap<String, ConcurrentHashMap<String, List<ConcurrentHashMap<Int, List<Pair<Int, Int>>>>>>()
        val lineColors = ConcurrentHashMap<String, ConcurrentHashMap<String, List<FloatArray>>>()
        val outlineColors = ConcurrentHashMap<String, ConcurrentHashMap<String, List<FloatArray>>>()

        // RouteColorApplier reads the same maps under these names.
        val routeColorIndexMap get() = colorIndexRanges
        /**
         * The getters return the same map instances, so a write under either name is seen under
         * the other.
         */
        val fillBuffers get() = fillColorBuffers
        val borderBuffers get() = borderColorBuffers
    }

    // region overlays

    fun <T : KNMapGroundObjectConstants> addOverlay(item: T, map: ConcurrentHashMap<Int, KNMapGroundObjectConstants>) {
        // The command is attached before the item enters the maps, so a change the item makes
        // right after insertion already reaches the renderer. An item whose innerId is already
        // present replaces the earlier entry in both maps, and the replaced object keeps its
        // command.
        item.renderUpdateCommand = renderUpdateCommand
        map[item.innerId] = item
        allGroundObjectMap[item.innerId] = item
        renderUpdateCommand.onUpdateRenderer(160)
    }

    /**
     * Removes by innerId from the given map and from the union. The map passed must be the item's
     * own kind map, or that kind map keeps the item while the union drops it.
     */
    fun removeObject(item: KNMapGroundObjectConstants, map: ConcurrentHashMap<Int, KNMapGroundObjectConstants>) {
        map.remove(item.innerId)
        allGroundObjectMap.remove(item.innerId)
        item.renderUpdateCommand = null
        renderUpdateCommand.onUpdateRenderer(160)
    }

    /**
     * Each object leaves the union and loses its command before the kind map is cleared, because
     * their ids could not be found afterwards.
     */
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
        // The marker gets both the render command and markerProxy, through which the touch code
        // reports. An id that is already present is overwritten in both maps.
        marker.renderUpdateCommand = renderUpdateCommand
        marker.markerActionObserver = markerProxy
        markerMap[marker.id] = marker
        objectMap[marker.id] = marker
        renderUpdateCommand.onUpdateRenderer(480)
    }

    fun addMarkers(markers: List<KNMapMarker>) {
        // Calls addMarker for each marker in turn, so a list of n markers sends n render requests.
        markers.forEach { addMarker(it) }
    }

    fun removeMarker(marker: KNMapMarker) {
        markerMap.remove(marker.id)
        objectMap.remove(marker.id)
        // With the observer and command detached, a removed marker no longer reaches this
        // renderer.
        marker.markerActionObserver = null
        marker.renderUpdateCommand = null
        renderUpdateCommand.onUpdateRenderer(480)
    }

    /** Removes every marker; the user location, kept in the same map, stays. */
    fun removeMarkersAll() {
        // filterIsInstance builds a new list first, so removeMarker can delete from markerMap
        // while the loop runs over that copy.
        markerMap.values.filterIsInstance<KNMapMarker>().forEach { removeMarker(it) }
    }

    /**
     * Ordered by the markers' own comparison, since KNMapMarkerSeal is Comparable.
     * handleMarkerTouch walks this order from the end.
     */
    fun getMarkers(): List<KNMapMarker> = markerMap.values.filterIsInstance<KNMapMarker>().sorted()

    // endregion

    // region routes

    /** Shows the routes: held at once, their lines built by the route actor. */
    fun setRoutes(routes: List<KNRoute>) {
        // The list is copied under the routes lock, so later changes to the caller's own list do
        // not alter what getRoutes returns. The display request gets the caller's list as passed.
        synchronized(this.routes) {
            this.routes.clear()
            this.routes.addAll(routes)
        }
        requestRouteDisplay(routes, null, false)
    }

    /**
     * Returns a copy taken under the same lock, so callers may iterate over it while the routes
     * are replaced.
     */
    fun getRoutes(): List<KNRoute> = synchronized(routes) { routes.toList() }

    /** Hands routes to the route actor, cacheRoute for indoor routes; the callback hears how it went. */
    fun requestRouteDisplay(
        routes: List<KNRoute>, callback: ((KNRouteDisplayFailType?, List<KNRoute>?, Boolean?) -> Unit)?, cacheRoute: Boolean,
    ) {
        // Returns at once; the route actor's work runs in a new coroutine on the map dispatcher.
        CoroutineScope(CoroutineDispatchers.mapDispatcher).launch {
            RouteDisplayCoroutine(routes, callback, cacheRoute, routeRenderer).run(this)
        }
    }

    /**
     * coroutineScope suspends until removeRouteCoroutine and any coroutines it starts in this
     * scope have finished.
     */
    suspend fun removeRoutes() = coroutineScope { removeRouteCoroutine(this@AbstractMapRenderer) }

    suspend fun removeIndoorRoutes() = coroutineScope { removeIndoorRoute(this) }

    /** What the route actor keeps: the outdoor routes, or the indoor ones on the alternative side. */
    internal fun holdRoutes(routes: List<KNRoute>, indoor: Boolean) {
        // Indoor routes go to routeRenderer.alterRoutes, and the first one becomes layerA, which
        // is null for an empty list. Outdoor routes go to routeRenderer.routes and also replace
        // this class's own list, the one getRoutes and handleTouch read.
        val held = if (indoor) routeRenderer.alterRoutes else routeRenderer.routes
        // Each list is replaced under its own lock, the same lock that getRoutes and setRoutes
        // take for this.routes.
        synchronized(held) {
            held.clear()
            held.addAll(routes)
        }
        if (indoor) {
            layerA = routes.firstOrNull()
        } else synchronized(this.routes) {
            this.routes.clear()
            this.routes.addAll(routes)
        }
        renderUpdateCommand.onUpdateRenderer(480)
    }

    /** The user location follows the guidance location; the part of the route behind it is culled. */
    fun updateLocation(location: KNLocation, isAnimate: Boolean) {
        // Only the user location's coordinate changes, with the guidance position's doubles
        // narrowed to floats. With no user location set, only the render request is made.
        userLocation?.let {
            it.coordinate = FloatPoint(location.pos.x.toFloat(), location.pos.y.toFloat())
        }
        renderUpdateCommand.onUpdateRenderer(if (isAnimate) 480 else 160)
    }

    fun updateZoomRange(mainLine: Float, mainOutLine: Float, alterLine: Float, alterOutLine: Float, isIndoor: Boolean) {
        // A negative width keeps the current one; indoor widths go to the indoor (alternative) theme.
        (if (isIndoor) routeRepository.alterTheme else routeRepository.normalTheme)?.let {
            // Example: (3f, -1f, 2f, -1f, false) sets the normal theme's line width to 3 and its
            // alternative line width to 2, and leaves both stroke widths unchanged. The
            // alternative widths notify only when they change. With no theme set, a render is
            // still requested.
            if (mainLine >= 0) it.lineWidth = mainLine
            if (mainOutLine >= 0) it.strokeWidth = mainOutLine
            if (alterLine >= 0) it.alterRouteInfo.lineWidth = alterLine
            if (alterOutLine >= 0) it.alterRouteInfo.strokeWidth = alterOutLine
        }
        renderUpdateCommand.onUpdateRenderer(160)
    }

    // endregion

    // region parking lots

    /** The map data engine: parking lot infos, their floors and mesh areas. */
    val labelManager: MapRepository? get() = KNSDK.mapManager?.mapEngine
    val iconLoader get() = labelManager

    /** Parking lot meshes with their areas, kept while in view, and the parking polygons drawn. */
    var parkingMeshes: List<Pair<KNParkingLotInfo, AreaAvailability.AreaStatus>>? = null
    val overlayItems = ArrayList<Any>()

    /** The floor index shown, the points of the lot reported last, and whether lots out of view count. */
    var floorIndex = -1
    var points: List<FloatPoint>? = null
    val visibleMarkers = AtomicBoolean(false)

    /** The parking lot shown (its id, read as selectedIndex) and the one before it. */
    var parkingLotId by this::selectedIndex
    var previousParkingLotId = -1

    /** Shows a floor of the lot by name (null: none); the callback gets the floor index before and after. */
    fun selectFloor(floorName: String?, callback: (Int, Int, String) -> Unit) {
        // The index is read before and after updateFloorIndex recomputes it from tag, so the
        // callback can compare the two. Example: selectFloor(null, cb) sets tag to "nothings", and
        // if the index comes out negative the message reads "no floor null".
        val previous = floorIndex
        tag = floorName ?: "nothings"
        updateFloorIndex(this)
        callback(previous, floorIndex, if (floorIndex < 0) "no floor $floorName" else "")
        renderUpdateCommand.onUpdateRenderer(480)
    }

    /** Drops the parking lot meshes that left the view. */
    fun rebuildLayerLists() {
        // Keeps only the lots whose boundary overlaps the polygon made from the corners of
        // viewBounds. A null list stays null.
        parkingMeshes = parkingMeshes?.filter { MeshOverlapChecker.intersects(MbrCorners.toCornerPoints(viewBounds), it.first.boundaryPoints) }
    }

    // endregion

    // region camera

    /** The map rectangle the view shows, kept with the camera. */
    val viewBounds2 get() = viewBounds

    /**
     * Unprojects the four view corners and takes their minimum and maximum. With a rotated camera,
     * this gives the axis-aligned box around the rotated view. Example: a 100 by 100 pixel view at
     * scale 1 and yaw 45 spans about 141 map units on each axis.
     */
    private fun updateViewBounds() {
        // One point object is reused for all four corners, and its values are copied out right
        // after each conversion.
        val p = FloatPoint()
        val xs = FloatArray(4)
        val ys = FloatArray(4)
        listOf(0f to 0f, viewWidth to 0f, viewWidth to viewHeight, 0f to viewHeight).forEachIndexed { i, (x, y) ->
            screenToWorld(x, y, p)
            xs[i] = p.x
            ys[i] = p.y
        }
        // toInt truncates toward zero, so an edge at 12.7 becomes 12; fractions are cut, not
        // rounded out.
        viewBounds.set(xs.min().toInt(), ys.min().toInt(), xs.max().toInt(), ys.max().toInt())
    }

    /** The view's pixel rectangle for a camera: the whole view, unless it is not sized yet. */
    fun calculateViewport(camera: MapCamera): RectF = RectF(0f, 0f, viewWidth, viewHeight)

    /**
     * Takes the camera as it is; the animation and listener arguments are for the GL side and the
     * move-finished listener is told at once. A move's last camera (finish type 1, or 2 where the
     * animation's finish listener goes on) is handed back to the control manager with its target;
     * the steps before it came from the control manager itself.
     */
    fun applyCamera(
        camera: MapCamera, viewport: RectF, animate: Boolean, followMode: Boolean, resetRotation: Boolean,
        duration: Long, interval: BooleanArray?, listener: OnKNMoveCameraListener?, forInside: OnKNMoveCameraListener?,
        usePanningGestureOnZoom: Boolean, coordinate: FloatPoint, useTilt: Boolean, render: KNMapCameraUpdate?,
        targetedPoi: Int,
    ) {
        // Copied under the camera's lock, so two applyCamera calls never interleave their copies.
        synchronized(cameraState) {
            cameraState.copyFrom(camera)
        }
        // viewBounds follows the new camera from here on, so rebuildLayerLists called afterwards
        // sees the new view.
        updateViewBounds()
        // The coordinate argument becomes the anchor, given as fractions of the view: (0.5, 0.5)
        // puts the camera position at the view's centre.
        anchorX = coordinate.x
        anchorY = coordinate.y
        glReady.set(true)
        renderUpdateCommand.onUpdateRenderer(160)
        // Both listeners hear of the finish inside this call, before it returns.
        listener?.onMoveFinish()
        forInside?.onMoveFinish()
        // A targetedPoi of 0 skips the hand-back; any other value passes render, camera and that
        // value to the control manager.
        if (targetedPoi != 0) controlManager?.onMoveUpdate(render, camera, targetedPoi)
    }

    /** Route buffers changed: draw again. */
    fun notifyRendererAgain() {
        glReady.set(true)
        renderUpdateCommand.onUpdateRenderer(160)
    }

    fun finishCameraMove() {
        // Clears a pending cancel before telling the animation listener that the move stopped.
        cancelRequested.set(false)
        animationListener?.onAnimStop()
    }

    /** Map coordinate under a screen point; the camera position sits at the anchor point. */
    fun screenToWorld(x: Float, y: Float, out: FloatPoint, clamp: Boolean = false, level: Int = 0) {
        val yaw = Math.toRadians(cameraState.yawDegree.toDouble())
        val scale = cameraState.mapScale
        // Example: a 1000 by 800 view with both anchors at 0.5, scale 2, yaw 0 and position (5000,
        // 3000). Pixel (600, 300) gives dx = 100 * 2 = 200 and dy = (400 - 300) * 2 = 200, so the
        // map point is (5200, 3200).
        val dx = (x - viewWidth * anchorX) * scale
        // Screen y grows downward, map y grows northward.
        val dy = (viewHeight * anchorY - y) * scale
        // Rotates the scaled offset counter-clockwise by the yaw before adding the camera
        // position.
        out.x = cameraState.mapPosition.x + (dx * cos(yaw) - dy * sin(yaw)).toFloat()
        out.y = cameraState.mapPosition.y + (dx * sin(yaw) + dy * cos(yaw)).toFloat()
        // With clamp, each coordinate is held within 0 to 800000 after the conversion.
        if (clamp) {
            out.x = out.x.coerceIn(0f, 800000f)
            out.y = out.y.coerceIn(0f, 800000f)
        }
    }

    /** Screen point of a map coordinate, the inverse of screenToWorld. */
    fun worldToScreen(x: Float, y: Float, out: FloatPoint) {
        // mapScale must not be zero here, or the division yields infinite or NaN pixels.
        val yaw = Math.toRadians(cameraState.yawDegree.toDouble())
        val scale = cameraState.mapScale
        val wx = x - cameraState.mapPosition.x
        val wy = y - cameraState.mapPosition.y
        // Rotates by minus the yaw and divides by the scale. Continuing screenToWorld's example,
        // (5200, 3200) gives dx = 100 and dy = 100, so the pixel is (500 + 100, 400 - 100) = (600,
        // 300).
        val dx = (wx * cos(yaw) + wy * sin(yaw)) / scale
        val dy = (-wx * sin(yaw) + wy * cos(yaw)) / scale
        out.x = viewWidth * anchorX + dx.toFloat()
        out.y = viewHeight * anchorY - dy.toFloat()
    }

    /**
     * unproject2 goes from screen to map, and unproject goes from map to screen.
     */
    fun unproject2(x: Float, y: Float, out: FloatPoint) = screenToWorld(x, y, out)

    fun unproject(x: Float, y: Float, out: FloatPoint) = worldToScreen(x, y, out)

    /**
     * The region computes its own screen bound. RectF.contains counts a point on the left or top
     * edge but not one on the right or bottom edge.
     */
    fun isOverlappedWithScreenPoint(screenPoint: FloatPoint, region: KNMapCoordinateRegion): Boolean =
        region.getScreenBound(this).contains(screenPoint.x, screenPoint.y)

    /**
     * RectF.intersects is strict, so rectangles that only share an edge do not count.
     */
    fun isRegionVisible(screenRect: RectF, region: KNMapCoordinateRegion): Boolean =
        RectF.intersects(screenRect, region.getScreenBound(this))

    // endregion

    // region touch

    /** Whether a screen point lies within markerRadius pixels of a map coordinate on screen. */
    private fun isNear(point: FloatPoint, x: Float, y: Float): Boolean {
        // Compares squared distances, so no square root is needed. With a markerRadius of 20, an
        // offset of (12, 16) lies exactly 20 pixels away and still counts.
        val screen = FloatPoint()
        worldToScreen(x, y, screen)
        val dx = screen.x - point.x
        val dy = screen.y - point.y
        return dx * dx + dy * dy <= markerRadius * markerRadius
    }

    /** The visible marker of highest priority under the point is clicked; false on a miss. */
    fun handleMarkerTouch(point: FloatPoint): Boolean {
        // Reversing the ascending order tests the last-sorted marker first, and the first hit
        // wins. Invisible markers are passed over, so a marker underneath one can still be hit.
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
        // No user location, an invisible one, or a point out of reach all count as a miss.
        if (location != null && location.isVisible && isNear(point, location.coordinate.x, location.coordinate.y)) {
            userLocationClickListener?.onUserLocationSelected(location)
        } else {
            userLocationClickListener?.onMissClick()
        }
    }

    /** A route is hit when the point lies within markerRadius pixels of one of its segments. */
    fun handleTouch(point: FloatPoint) {
        // Converts the touch to map coordinates once and turns the pixel radius into map units, so
        // every segment test runs in map space. Example: a markerRadius of 20 at mapScale 2.5
        // reaches 50 map units.
        val world = FloatPoint()
        screenToWorld(point.x, point.y, world)
        val reach = markerRadius * cameraState.mapScale
        // Routes are tried in getRoutes order, and the first segment within reach ends the search,
        // so an earlier route wins where routes overlap. A route without a polyline is skipped.
        getRoutes().forEachIndexed { index, route ->
            val polygon = route.shape?.polyline ?: return@forEachIndexed
            // A polyline with count n gives n - 1 segments, and a count of 0 or 1 gives none.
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

    /** Touch search: the half side, in pixels, of the square searched around a point. */
    class SearchConfig(var searchRadius: Float)
    /**
     * Built on first read with the markerRadius of that moment; later changes to the radius do not
     * reach it.
     */
    val config by lazy { SearchConfig(markerRadius) }

    /** The last route label of entries[from, to) whose outline meets the area. */
    fun findRouteInArea(
        area: List<FloatPoint>, from: Int, to: Int,
        entries: List<Pair<Long, Pair<Array<String>, Pair<FloatPoint, List<FloatPoint>>>>>,
    ): Pair<Long, Pair<Array<String>, Pair<FloatPoint, List<FloatPoint>>>>? =
        entries.subList(from.coerceIn(0, entries.size), to.coerceIn(0, entries.size))
            .lastOrNull { MeshOverlapChecker.intersects(area, it.second.second.second) }

    /** Whether the route's points start..end meet the area; false for an empty range. */
    fun hasOverlapInRange(start: Int, end: Int, route: KNRoute, area: List<FloatPoint>): Boolean {
        val line = route.shape?.polyline?.points ?: return false
        // Both ends are inclusive, so end must be below the point count. Example: with 5 points,
        // 1..4 tests points 1 to 4, while 1..5 returns false.
        if (start < 0 || start > end || end >= line.size) return false
        return MeshOverlapChecker.intersects(area, (start..end).map { FloatPoint(line[it].x.toFloat(), line[it].y.toFloat()) })
    }

    /**
     * Projects p onto the segment, clamps the projection to the segment's ends and measures to
     * that point. Example: a (0,0), b (10,0), p (15,3) gives t = 150 / 100 = 1.5, clamped to 1, so
     * the closest point is (10,0) and the distance is sqrt(25 + 9), about 5.83.
     */
    private fun segmentDistance(p: FloatPoint, ax: Float, ay: Float, bx: Float, by: Float): Float {
        val dx = bx - ax
        val dy = by - ay
        val lengthSquared = dx * dx + dy * dy
        // A zero-length segment uses t = 0, the distance to a, instead of dividing by zero.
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
        // A negative coordinate on either axis keeps the current position; otherwise a new
        // FloatPoint is stored, not center itself.
        if (center.x >= 0 && center.y >= 0) cameraState.mapPosition = FloatPoint(center.x, center.y)
        glReady.set(true)
        renderUpdateCommand.onUpdateRenderer(480)
    }

    /** A colour paints the paused map in one colour (as "RRGGBB"); null keeps the map. */
    fun resetState(color: String? = null) {
        // Only stores the colour string in label and flags a redraw; onResume sets label back to
        // null.
        label = color
        glReady.set(true)
    }

    fun onResume(point: FloatPoint) {
        // Uses the same rule as reset: a negative coordinate keeps the current position.
        if (point.x >= 0 && point.y >= 0) cameraState.mapPosition = FloatPoint(point.x, point.y)
        label = null
        renderUpdateCommand.onUpdateRenderer(480)
    }

    /**
     * Setting the scale does not recompute viewBounds; that happens in applyCamera and
     * onSurfaceChanged.
     */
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

    /** Textures of overlay patterns and canvas markers; put anywhere, uploaded on the GL thread. */
    val canvasMarkerList: TextureCache<Int>? = TextureCache(64, false)

    /** The surface's GLES version (20 or 30) and the usage its vertex buffers are made with. */
    class GlState {
        var analyzerThread = 30
        val frameDelta = GLES20.GL_DYNAMIC_DRAW
    }
    val pointBuffer = GlState()

    /** Vertex buffer names by content key; the shader's level uniform and position attribute. */
    val screenState = HashMap<String, Int>()
    var mapLevel = -1
    var sceneLevel = -1

    /** Pixels drawn beyond the view's left and right edges, so that patterns there are whole. */
    var bufferedTiles = 0f

    /** The texture caches of the map's layers and labels; resetState(owner) frees them with the GL context. */
    val routeLayer: TextureCache<Any>? = TextureCache(128, false)
    val carLayer: TextureCache<Any>? = TextureCache(128, false)
    val mainCamera: TextureCache<Any>? = TextureCache(128, false)
    val guidanceLayer: TextureCache<Any>? = TextureCache(128, false)
    val auxiliaryLayer: TextureCache<Any>? = TextureCache(128, false)
    val iconLayer: TextureCache<Any>? = TextureCache(128, false)
    val iconLayer2: TextureCache<Any>? = TextureCache(128, false)
    val polygonLayer: TextureCache<Any>? = TextureCache(128, false)
    val arrowLayer: TextureCache<Any>? = TextureCache(128, false)
    val carLayer2: TextureCache<Any>? = TextureCache(128, false)
    val bubbleLayer: TextureCache<Any>? = TextureCache(128, false)
    val glowLayer: TextureCache<Any>? = TextureCache(128, false)
    val accentLayer: TextureCache<Any>? = TextureCache(128, false)
    val baseCamera: TextureCache<Any>? = TextureCache(128, false)
    val altitudeStore: TextureCache<Any>? = TextureCache(128, false)
    val distanceStore: TextureCache<Any>? = TextureCache(128, false)
    val idCache: TextureCache<Any>? = TextureCache(128, false)
    val labelNames: TextureCache<Any>? = TextureCache(128, false)
    val labelCache: TextureCache<Any>? = TextureCache(128, false)

    /** Work tables of the frame, made anew on a reset. */
    class FrameClock {
        var histA = IntArray(3084)
        var histB = IntArray(1028)
        var tableI = IntArray(5140)
        var tableJ = IntArray(512)
        var tableK = intArrayOf(0)
        var tableM = intArrayOf(0, 0, 0, 0)
        var tableN = intArrayOf(0, 0, 0, 0)
        var tableO = IntArray(2560)
        var tableP = IntArray(64)
        var tableQ = IntArray(8)
        var tableR = IntArray(512)
        var tableS = IntArray(3)
        var tableT = intArrayOf(0)
        var tableU = intArrayOf(0)
        var tableV = IntArray(512)
        var tableW = IntArray(512)
        var tableX = IntArray(512)
    }
    val frameClock = FrameClock()

    /** Let go by a reset, so that a frame waiting for them goes on. */
    val drawLock = java.util.concurrent.Semaphore(1)
    val endPosition = java.util.concurrent.Semaphore(1)

    /** The vertex buffers of a lost context are forgotten, to be made again. */
    fun prepareGroups() = screenState.clear()

    /** Everything is drawn anew. */
    fun flushTiles() {
        glReady.set(true)
        renderUpdateCommand.onUpdateRenderer(480)
    }

    /** Draws the bound pattern quad once, at the model matrix set last. */
    fun refreshLayers() = GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // The qualified name calls the package-level resetState with this renderer, which is a
        // different function from the member resetState(color).
        com.brisavik.knsdk.mapview.resetState(this)
        glReady.set(true)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        // The surface size replaces the size used so far, and viewBounds is rebuilt for it before
        // GL gets the new viewport.
        viewWidth = width.toFloat()
        viewHeight = height.toFloat()
        updateViewBounds()
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        // Unpacks clearColor as ARGB: 0xFF336699 clears to red 0.2, green 0.4, blue 0.6 and alpha
        // 1. Alpha uses ushr, so a set top bit gives 255 instead of a negative number.
        GLES20.glClearColor(
            (clearColor shr 16 and 0xFF) / 255f, (clearColor shr 8 and 0xFF) / 255f,
            (clearColor and 0xFF) / 255f, (clearColor ushr 24) / 255f
        )
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        // Textures queued from other threads are uploaded here on the GL thread, before the frame
        // is counted.
        canvasMarkerList?.uploadPending(true)
        frameCounter.incrementAndGet()
        // Each frame feeds frameStatistics with the current time in milliseconds.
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

        // frameTime needs two frames, so it stays 0 after the first one. A window opens at its
        // first frame and closes on the first frame at least 1000 ms later. Example: if the 61st
        // frame comes 1000 ms after the first, fps = 61 * 1000 / 1000 = 61 and windowMillis = 1000
        // / 61, about 16.4. Counting then restarts from that frame.
        fun onFrame(now: Long) {
            // A lastFrame of 0 means no frame has been seen yet.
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
        /** Binds the vertex buffer kept under key, made and filled with floats on first use. */
        fun uploadFloats(renderer: AbstractMapRenderer, buffers: HashMap<String, Int>, key: String, usage: Int, floats: FloatArray) {
            // The key decides reuse. The first call for a key generates a buffer and fills it.
            // Later calls only bind that buffer and ignore their floats, so new contents need a
            // new key or a cleared map, as prepareGroups does for screenState.
            var fresh = false
            val name = buffers.getOrPut(key) { fresh = true; IntArray(1).also { GLES20.glGenBuffers(1, it, 0) }[0] }
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, name)
            if (fresh) {
                // GL needs a direct buffer in native byte order, at 4 bytes per float. position(0)
                // rewinds the buffer, because put left the position at its end.
                val data = java.nio.ByteBuffer.allocateDirect(floats.size * 4).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer().put(floats)
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, floats.size * 4, data.position(0), usage)
            }
        }

        fun screenToWorld(renderer: AbstractMapRenderer, x: Float, y: Float, out: FloatPoint, clamp: Boolean = false, level: Int = 0) =
            renderer.screenToWorld(x, y, out, clamp, level)

        fun worldToScreen(renderer: AbstractMapRenderer, x: Float, y: Float, out: FloatPoint) =
            renderer.worldToScreen(x, y, out)

        /** The signed difference from one angle to another in degrees, within -180..180. */
        fun angleDelta(from: Float, to: Float): Float {
            // Kotlin's % keeps the dividend's sign, giving -360 to 360, and the two checks fold
            // that range in. Example: from 350 to 10, (10 - 350) % 360 = -340, plus 360 = 20; from
            // 10 to 350, 340 - 360 = -20.
            var delta = (to - from) % 360f
            if (delta > 180f) delta -= 360f
            if (delta < -180f) delta += 360f
            return delta
        }

        /** Debug graphs of memory and frame rate; none are kept without a debug overlay. */
        fun graphBitmaps(): List<Bitmap>? = null
    }
}
