package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.opengl.GLSurfaceView
import android.view.MotionEvent
import com.brisavik.knsdk.KN_DEBUG_MODE
import com.brisavik.knsdk.animation2.CameraAnimator
import com.brisavik.knsdk.animation2.MapTouchHandler
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.geometry.WorkPool
import com.brisavik.knsdk.gesture.RenderUpdateListener
import com.brisavik.knsdk.map.knmapview.KNBaseMapView
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewApi
import com.brisavik.knsdk.map.knmapview.idl.KNMarkerEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapCircle
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.mapview.AnimationListener
import com.brisavik.knsdk.mapview.EglSurfaceRenderer
import com.brisavik.knsdk.minimap.KNMiniMapView
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.util.LinkedList
import java.util.Queue
import kotlin.math.max
import kotlin.math.min

class KNMapControlManager : KNMapViewApi, KNCameraUpdateAnimationObserver, KNRouteThemeStateObserver, AnimationListener, RenderUpdateListener {

    private var _mapView: KNBaseMapView? = null
    private var _surfaceManager: EglSurfaceRenderer? = null
    private var _eventData: EventData? = null

    private var _gpsOrigin: KNGPSData? = null

    private var _gpsMatched: KNGPSData? = null

    private var _knMarkerEventListener: KNMarkerEventListener? = null

    private var _comparableRouteLink : List<List<Long>>? = null

    private var _knObjectSelector: MapTouchHandler? = null

    /**
     * Route display requests held while paused, stored as WorkPool entries.
     */
    private val _delayedTaskQueue = LinkedList<WorkPool>()

    private var _onPauseStartState = false

    private var _delayTime: Int = 0

    /**
     * lateinit: must be set through setKnAnimateCamera before first use, or access throws.
     */
    private lateinit var knAnimateCamera: CameraAnimator

    private val camera = MapCamera()
    private val _cameraOnStartMotion = MapCamera()

    private lateinit var _coordinate: FloatPoint

    private lateinit var _flingEventDestCoordinate: FloatPoint

    private lateinit var _anchor : FloatPoint
    private var _bearing : Float = 0F

    private var completeUpdate : Boolean = false

    private val _markerActionObserver = MarkerActionObserver()

    /**
     * Trail of matched-position debug circles, oldest first.
     */
    private val _debugEvents : LinkedList<KNMapCircle>? = LinkedList()

    private var _circleQueue : Queue<KNMapCircle>? = null

    fun setKnMapView(mapView: KNBaseMapView?) {
        _mapView = mapView
    }

    internal fun setKnAnimateCamera(animator: CameraAnimator) {
        this.knAnimateCamera = animator
    }

    internal fun setCoordinate(value: FloatPoint) {
        _coordinate = value
    }

    fun setLastUpdateDelay(delay : Int) {
        _delayTime = delay
    }

    internal fun setFlingEventDestCoordinate(destCoordinate: FloatPoint) {
        _flingEventDestCoordinate = destCoordinate
    }

    internal fun setAnchor(value: FloatPoint) {
        _anchor = value
    }

    internal fun setBearing(value: Float) {
        _bearing = value
    }

    fun setComparableRouteLink(comparableRouteLink : List<List<Long>>?) {
        this._comparableRouteLink = comparableRouteLink
    }

    // Debug only: draws the raw GPS position as a red circle, keeping a limited trail.
    fun setGpsOrigin(value: KNGPSData?) {

        if(KN_DEBUG_MODE()) {
            // The scale is reduced to 0.35 only when it is exactly 1, so a scale set elsewhere is
            // left alone.
            if (activeRenderer()?.targetScale == 1F) {
                activeRenderer()?.targetScale = 0.35F
            }

            _gpsOrigin = value

            value?.let {

                val points = it.pos.toFloatPoint()

                val knMapCircle = KNMapCircle(points, 3F, 0xFFFF0000.toInt(), 0, 1.0F, null, 0, 15)

                // The size is checked before adding, so the trail settles at 16 circles: at size
                // 16 one is polled and one added. With no queue set, circles are still drawn but
                // never removed here.
                if ((_circleQueue?.size ?: 0) > 15) {
                    val circle = _circleQueue?.poll()

                    circle?.let { removed ->
                        removeCircle(removed)
                    }
                }

                _circleQueue?.add(knMapCircle)

                addCircle(knMapCircle)
            }
        }
    }

    // Debug only: draws the map-matched GPS position as a green circle, keeping a limited trail.
    fun setGpsMatched(value: KNGPSData?) {

        if(KN_DEBUG_MODE()) {
            if (activeRenderer()?.targetScale == 1F) {
                activeRenderer()?.targetScale = 0.35F
            }
                _gpsMatched = value

                value?.let {

                    val points = it.pos.toFloatPoint()

                    val knMapCircle = KNMapCircle(points, 3F, 0xFF00FF00.toInt(), 0, 1.0F, null, 0, 15)

                    // Same 16-circle cap as the origin trail, kept in _debugEvents.
                    if ((_debugEvents?.size ?: 0) > 15) {
                        val circle = _debugEvents?.poll()

                        circle?.let { removed ->
                            removeCircle(removed)
                        }
                    }

                    _debugEvents?.add(knMapCircle)

                    addCircle(knMapCircle)
                    }
                }
        }

    internal fun setDebugGpsCircleMap(queue: Queue<KNMapCircle>?) {
        _circleQueue = queue
    }

    fun setCompleteUpdate(value: Boolean) {
        completeUpdate = value
    }

    fun setForcePauseView(color: String?, isDirty: Boolean) {

        if (activeRenderer() != null) {
            onUpdateRenderer(960)

            try {
                activeRenderer()?.loading?.set(true)

                // The render mode goes to the map view when one is set, otherwise to the surface
                // renderer.
                if (_mapView != null) {
                    _mapView?.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
                } else {
                    _surfaceManager?.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
                }

                // A leading or embedded '#' is stripped, so "#FF0000" becomes "FF0000". A null
                // color clears the label.
                activeRenderer()?.label = color?.let { if (it.contains("#")) it.replace("#", "") else it }

                onUpdateRenderer(480)

            } catch (ex: Exception) {

            }
        }
    }

    fun setForceResumeView(isDirty: Boolean) {
        if (activeRenderer() != null) {
            try {

                onUpdateRenderer(960)

                // Only a non-dirty resume switches to continuous rendering and requests a frame. A
                // dirty resume keeps the current render mode.
                if (isDirty == false) {
                    if (_mapView != null) {
                        _mapView?.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
                        _mapView?.requestRender()
                    } else {
                        _surfaceManager?.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
                        _surfaceManager?.requestRender()
                    }

                } else {
                    onUpdateRenderer(960)
                }

                // The label and loading flag set by setForcePauseView are cleared in both
                // branches.
                activeRenderer()?.label = null
                activeRenderer()?.loading?.set(false)
                onUpdateRenderer(480)

            } catch (ex: Exception) {

            }
        }
    }

    internal fun setEventData(eventData: EventData?) {
        _eventData = eventData
    }

    internal fun setIndoorVisibleRoute(isVisibleRoute: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.routeRepository?.visibleRoute = isVisibleRoute
        onUpdateRenderer(60)
    }

    internal fun setIndoorVisibleRgArrow(isVisibleRgArrow: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.routeRepository?.visibleRgArrow = isVisibleRgArrow
        onUpdateRenderer(60)
    }

    internal fun setIndoorVisibleFullRoute(isVisibleFullRoute: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.routeRepository?.visibleFullRoute = isVisibleFullRoute
        onUpdateRenderer(60)
    }

    internal fun setIndoorRouteTheme(routeTheme: KNMapRouteTheme) {
        onUpdateRenderer(120)
        activeRenderer()?.routeRepository?.alterTheme = routeTheme
        onUpdateRenderer(60)
    }

    internal fun setIndoorRoute(knRoute: KNRoute?) {
        onUpdateRenderer(120)
        if (knRoute == null) {
            activeRenderer()
        } else {
            activeRenderer()?.requestRouteDisplay(knRoute.let { listOf(knRoute) }, null, true)
        }
        onUpdateRenderer(60)
    }

    internal fun setIndoorRoutes(knRoute: List<KNRoute>?) {

        // While paused (except on the mini map) the request is queued for later.
        if(if (_mapView != null) (_onPauseStartState && _mapView !is KNMiniMapView) else _onPauseStartState) {
            if (knRoute != null) {
                _delayedTaskQueue.add(WorkPool(257, knRoute, true))
            }
        } else {
            val renderer = activeRenderer()
            if (renderer != null && knRoute != null) {
                renderer.requestRouteDisplay(knRoute, null, true)
            }
        }
    }

    internal fun setCameraForScale(focusX: Float, focusY: Float, scaleFactor: Float, isAnimated: Boolean) {

        val currentCamera = currentCamera
        /** Scale **/
        val focus = FloatPoint()

        activeRenderer()?.let {
            it.screenToWorld(focusX, focusY, focus)
        }

        // Scaling about the focus: the camera moves by (scaleFactor - 1) times the focus offset.
        // Example: fv = (10, 0) and scaleFactor 2 halve mapScale and shift mapPosition by (10, 0).
        val fv = focus - currentCamera.mapPosition

        val newFocusX = (scaleFactor - 1) * fv.x
        val newFocusY = (scaleFactor - 1) * fv.y

        currentCamera.mapScale /= scaleFactor

        /** Translate **/
        currentCamera.mapPosition = currentCamera.mapPosition + FloatPoint(newFocusX * 1, newFocusY * 1)

        onUpdateRenderer(120)

        moveToCamera(this.currentCamera, isAnimated, null, disableDelay = true, notifyListener = false)
        onDelayedRenderUpdate(240)
    }

    internal fun setCameraOnDown() {
        _cameraOnStartMotion.copyFrom(this.camera)
    }

    internal fun setCameraForScroll(e1: MotionEvent?, e2: MotionEvent) {

        val focus = FloatPoint(0F, 0F)

        activeRenderer()?.let {

            // A null start event is treated as screen point (0, 0).
            it.screenToWorld(e1?.x ?: 0f, e1?.y ?: 0f, focus, true)

            val focus1 = FloatPoint(focus.x, focus.y)

            it.screenToWorld(e2.x, e2.y, focus, true)

            val mapPosition = FloatPoint(focus.x - focus1.x, focus.y - focus1.y)

            // The position is recomputed from the camera captured in setCameraOnDown, not
            // accumulated per event. setCameraOnDown must therefore run at gesture start, and the
            // map moves opposite to the drag in world units.
            currentCamera.mapPosition.x = cameraOnStartMotion.mapPosition.x - mapPosition.x
            currentCamera.mapPosition.y = cameraOnStartMotion.mapPosition.y - mapPosition.y

            onUpdateRenderer(120)

            moveToCamera(currentCamera, false, onCameraUpdate = null, disableDelay = true, notifyListener = false)
            onDelayedRenderUpdate(240)
        }
    }

    fun setKnMarkerEventListener(value: KNMarkerEventListener?) {
        // Nothing happens when the same listener is set again. The renderer's marker observer is
        // attached only while a listener is present.
        if (_knMarkerEventListener != value) {
            _knMarkerEventListener = value

            if (_mapView?.knMarkerEventListener  != _knMarkerEventListener) {
                _mapView?.knMarkerEventListener = _knMarkerEventListener
            }

            if (value != null) {
                activeRenderer()?.markerObserver = _markerActionObserver
            } else {
                activeRenderer()?.markerObserver = null
            }
        }
    }

    internal fun setKnObjectSelector(selector: MapTouchHandler?) {
        _knObjectSelector = selector
    }

    override fun screenToKatec(screen: FloatPoint) : FloatPoint {

        val point = FloatPoint(0F, 0F)

        onUpdateRenderer(120)

        activeRenderer()?.let {

            // Points inside the view, edges included, are unprojected directly. Any coordinate
            // outside is extrapolated per axis below, and both axis branches run when x and y are
            // both out of range.
            if(0F <= screen.x && screen.x <= it.viewWidth && 0F <= screen.y && screen.y <= it.viewHeight) {

                it.unproject2(screen.x, screen.y, point)

            } else {
                // Outside the view: unproject the remainder within the view and add whole view-sized spans.
                val tmpP1 = FloatPoint(0F, 0F)
                val tmpP2 = FloatPoint(0F, 0F)

                if(screen.x < 0F) {

                    // Example: screen.x = -250, viewWidth = 100 gives spans = -2, since toInt
                    // truncates toward zero, and offsetX = 50. The result combines the in-view
                    // unprojection at 50 with two view-widths measured between the edges 0 and
                    // viewWidth.
                    val spans = (screen.x / it.viewWidth).toInt()
                    val offsetX = Math.abs(screen.x) % it.viewWidth

                    it.unproject2(it.viewWidth, screen.y, tmpP1)
                    val edgeX = tmpP1.x

                    it.unproject2(offsetX, screen.y, tmpP1)
                    val remainderX = tmpP1.x

                    it.unproject2(0F, screen.y, tmpP1)
                    tmpP1.x += tmpP1.x - remainderX + (edgeX - tmpP1.x) * spans

                    tmpP2.x = tmpP1.x
                }

                if(screen.y < 0F) {

                    val spans = (screen.y / it.viewHeight).toInt()
                    val offsetY = Math.abs(screen.y) % it.viewHeight

                    it.unproject2(screen.x, it.viewHeight, tmpP1)
                    val edgeY = tmpP1.y

                    it.unproject2(screen.x, offsetY, tmpP1)
                    val remainderY = tmpP1.y

                    it.unproject2(screen.x, 0F, tmpP1)
                    tmpP1.y += tmpP1.y - remainderY + (edgeY - tmpP1.y) * spans

                    tmpP2.y = tmpP1.y
                }

                // For positive overflow the remainder term has the opposite sign to the negative
                // case. Example: screen.x = 250, viewWidth = 100 gives spans = 2 and offsetX = 50.
                if(it.viewWidth < screen.x) {

                    val spans = (screen.x / it.viewWidth).toInt()
                    val offsetX = Math.abs(screen.x) % it.viewWidth

                    it.unproject2(it.viewWidth, screen.y, tmpP1)
                    val edgeX = tmpP1.x

                    it.unproject2(offsetX, screen.y, tmpP1)
                    val remainderX = tmpP1.x

                    it.unproject2(0F, screen.y, tmpP1)
                    tmpP1.x += remainderX - tmpP1.x + (edgeX - tmpP1.x) * spans

                    tmpP2.x = tmpP1.x
                }

                if(it.viewHeight < screen.y) {

                    val spans = (screen.y / it.viewHeight).toInt()
                    val offsetY = Math.abs(screen.y) % it.viewHeight

                    it.unproject2(screen.x, it.viewHeight, tmpP1)
                    val edgeY = tmpP1.y

                    it.unproject2(screen.x, offsetY, tmpP1)
                    val remainderY = tmpP1.y

                    it.unproject2(screen.x, 0F, tmpP1)
                    tmpP1.y += remainderY - tmpP1.y + (edgeY - tmpP1.y) * spans

                    tmpP2.y = tmpP1.y
                }

                // tmpP2 starts at (0, 0), so an axis that never went out of range stays 0 here.
                point.y = tmpP2.y
                point.x = tmpP2.x
            }
        }

        onUpdateRenderer(60)

        return point
    }

    fun setAnchorX(anchorX: Float) {
        onUpdateRenderer(120)

        activeRenderer()?.let {
            // The renderer's anchor is clamped to [0.1, 0.9], but _anchor keeps the raw value. For
            // example, 1.2 gives renderer 0.9 and _anchor.x 1.2.
            val x = min(max(anchorX, 0.1f), 0.9f)
            // glReady is raised only when the clamped value actually changes.
            if(it.anchorX != x) {
                it.anchorX = x
                it.glReady.set(true)
            }
        }

        // _anchor is lateinit, so setAnchor must have been called before this, or the access
        // throws.
        _anchor.x = anchorX

        onUpdateRenderer(120)
    }

    fun setAnchorY(anchorY: Float) {
        onUpdateRenderer(120)

        activeRenderer()?.let {
            // Same clamping as setAnchorX: the renderer gets [0.1, 0.9] and _anchor.y keeps the
            // unclamped input.
            val y = min(max(anchorY, 0.1f), 0.9f)
            if(it.anchorY != y) {
                it.anchorY = y
                it.glReady.set(true)
            }
        }

        _anchor.y = anchorY

        onUpdateRenderer(120)
    }
}
