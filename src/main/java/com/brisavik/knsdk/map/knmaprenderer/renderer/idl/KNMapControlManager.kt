/*
 * Drives one map surface, either a map view or a car-screen EGL surface, through whichever
 * renderer activeRenderer finds. Camera requests resolve their sentinel values against the stored
 * camera fields and reach applyCameraUpdate through moveToCamera and activatedCamera, mostly on
 * the GL thread, where the shared camera is wrapped, clamped and handed to the renderer. Animator
 * progress comes back through onMoveUpdate to the sync camera thread. onUpdateRenderer feeds a
 * handler thread that keeps requesting frames. Renderer hit and miss callbacks fill EventData,
 * which dispatchPendingEvents delivers by priority on the main thread. Routes set while paused
 * wait for onResume.
 */
package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import androidx.car.app.SurfaceCallback
import androidx.car.app.SurfaceContainer
import androidx.lifecycle.MutableLiveData
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNGetZipDir
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KN_DEBUG_MODE
import com.brisavik.knsdk.animation2.CameraAnimator
import com.brisavik.knsdk.animation2.flagStatusRequestJob
import com.brisavik.knsdk.animation2.MapTouchHandler
import com.brisavik.knsdk.bridge.EngineBridge
import com.brisavik.knsdk.camera2.CameraFitter
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.common.util.PointProjector
import com.brisavik.knsdk.component.MapComponent
import com.brisavik.knsdk.concurrent.AtomicIntBox
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.DebugFlags
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.geometry.LabelClickListener
import com.brisavik.knsdk.geometry.MapEventListener
import com.brisavik.knsdk.geometry.RouteClickListener
import com.brisavik.knsdk.geometry.UserLocationClickListener
import com.brisavik.knsdk.geometry.WorkPool
import com.brisavik.knsdk.gesture.MapGestureHandler
import com.brisavik.knsdk.gesture.RenderUpdateListener
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.kpi.KpiMonitor
import com.brisavik.knsdk.kpi.SnapshotSaver
import com.brisavik.knsdk.kpi.KpiSender
import com.brisavik.knsdk.map.knmaploader.parking.settings.KNMapParkingLotProperties
import com.brisavik.knsdk.map.knmaprenderer.MoveAnimationPoint
import com.brisavik.knsdk.map.knmaprenderer.objects.KNCarCanvas
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCoordinateRegion
import com.brisavik.knsdk.map.knmapview.KNBaseMapView
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.TouchType
import com.brisavik.knsdk.map.knmapview.constants.KNLineDashType
import com.brisavik.knsdk.map.knmapview.idl.KNMapPOIProperties
import com.brisavik.knsdk.map.knmapview.idl.KNMapRouteProperties
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewApi
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNMarkerEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNMiniMapImageLoadListener
import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.knmapview.idl.OnKNMapOverlayObjectClickListener
import com.brisavik.knsdk.map.knmapview.idl.OnKNMoveCameraListener
import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapCircle
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolygon
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolyline
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapSegmentPolyline
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapUserLocation
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.KNMapThemePreset
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapTheme
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.converter.KNRouteColorToGLCode
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.mapview.AnimationListener
import com.brisavik.knsdk.mapview.EglSurfaceRenderer
import com.brisavik.knsdk.minimap.KNMiniMapView
import com.brisavik.knsdk.packetreport.PacketStats
import com.brisavik.knsdk.state2.ManagerHolder
import com.brisavik.knsdk.state2.MapSettings
import com.brisavik.knsdk.state2.QueryResetCallback
import com.brisavik.knsdk.state2.QueryResetListener
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.view.LogView
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Built only through the two secondary constructors: one takes a map view and uses its context,
 * the other takes a surface renderer together with a width, a height and a car-app flag.
 */
class KNMapControlManager private constructor(
    internal val context: Context,
    knMapView: KNBaseMapView?,
    surfaceManager: EglSurfaceRenderer?
) : KNMapViewApi, KNCameraUpdateAnimationObserver, KNRouteThemeStateObserver, AnimationListener, RenderUpdateListener {

    // region VARIABLES
    var knMapView: KNBaseMapView? = knMapView

    /**
     * Alias for knMapView. Writing it replaces the view that activeRenderer, the render handler
     * and every setter below consult, so the renderer source changes with it.
     */
    var mapView: KNBaseMapView?
        get() = knMapView
        set(value) {
            knMapView = value
        }

    /**
     * Consulted only when knMapView is null: activeRenderer, render requests, render mode changes
     * and the teardown in onDestroy all fall back to it.
     */
    internal var surfaceManager: EglSurfaceRenderer? = surfaceManager

    /**
     * Built once from the current time when the manager is created, and cleared to an empty string
     * in onDestroy.
     */
    var tag = "localLog_" + SimpleDateFormat("yy.MM.dd HH:mm", Locale.getDefault()).format(Date(System.currentTimeMillis()))
    /**
     * Floor for the render retry loop. With one retry every 14 ms, 45 steps keep requesting frames
     * for about 630 ms after an update.
     */
    private val maxRetryCount = 45

    /**
     * One handler thread per manager; its name carries the hash code, so several managers can run
     * side by side. onDestroy quits it through renderUpdateHandlerDestroy.
     */
    private var renderUpdateThread: HandlerThread? = HandlerThread("render_update_handler_${this.hashCode()}").also { it.start() }


    /**
     * 렌더링 갱신을 요청하는 핸들러
     **/
    private var renderUpdateHandler: Handler? = object : Handler(renderUpdateThread!!.looper) {
        // Runs on renderUpdateThread. A render is requested only in dirty mode. In continuous mode
        // the surface redraws anyway, so the handler returns early. When the view is not in dirty
        // mode, the render thread's own mode decides, read under EglSurfaceRenderer.glLock. With no
        // render thread, it counts as continuous and nothing is requested.
        override fun handleMessage(msg: Message) {
            try {
                // 렌더 모드가 WHEN_DIRTY 일 때만 갱신을 요청한다.
                if (knMapView?.renderMode != GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                    val surfaceManager = surfaceManager ?: return
                    val renderThread = surfaceManager.renderThread
                    val renderMode = if (renderThread != null) {
                        synchronized(EglSurfaceRenderer.glLock) {
                            renderThread.renderMode
                        }
                    } else {
                        GLSurfaceView.RENDERMODE_CONTINUOUSLY
                    }
                    if (renderMode != GLSurfaceView.RENDERMODE_WHEN_DIRTY) return
                }

                // The view takes the render request when there is one; otherwise the surface
                // renderer gets it.
                if (knMapView == null) {
                    surfaceManager?.requestRender()
                } else {
                    knMapView?.requestRender()
                }

                /**
                 * 오더가 실렸는데 일정 시간 이후에도 갱신이 되지 않는다면
                 * 루프를 일정 시간 동안 돌린다.
                 */
                val sendRetryCount = maxOf(msg.obj as? Int ?: maxRetryCount, maxRetryCount)
                // msg.obj is the step count from onUpdateRenderer, and it can only raise the limit
                // above 45. For example, a delay of 960 on a low-end device gives obj 32, and
                // max(32, 45) keeps 45; an empty message has no obj and also gets 45.
                if (!completeUpdate) {
                    // retryCount is one field shared by every message, so overlapping update
                    // requests advance the same counter. When it reaches the limit, completeUpdate
                    // turns true and retryCount returns to 0; while completeUpdate stays true, a
                    // message requests a single frame and schedules nothing.
                    retryCount = retryCount.plus(1)
                    if (retryCount < sendRetryCount) {
                        renderUpdateHandler?.sendEmptyMessageDelayed(0, 14)
                    } else {
                        completeUpdate = true
                        retryCount = 0
                    }
                }
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Cleared by every onUpdateRenderer call.
     */
    var renderRequested = false

    /**
     * The last delay given to the render handler, already doubled on low-end devices.
     */
    var renderDelay = 0

    var logText: String = ""

    /**
     * A helper location object that is never drawn. Its priority is the largest Int, and the guide
     * line is off. Its render update requests come back to this manager.
     */
    val userLocation = KNMapUserLocation().apply {
        priority = Int.MAX_VALUE // 가장 높은 값
        isVisible = false // 지도에 그려지면 안됨
        isVisibleGuideLine = false
        renderUpdateCommand = this@KNMapControlManager
    }

    /**
     * The coordinate getter reads these two boxes as the x and y of the camera position when it
     * runs on the sync camera thread while cameraMoving is set. They start at the same values as
     * coordinate.
     */
    val minScale = AtomicIntBox(309840.0f)
    val maxScale = AtomicIntBox(552483.0f)

    /**
     * Float bits read by the bearing getter on the sync camera thread while cameraMoving is set;
     * other threads never read it.
     */
    val bearingBits = AtomicIntBox(0f)

    /**
     * tilt
     */
    val tiltBits = AtomicIntBox(0f)

    /**
     * 확대/축소비율값. Holds the raw bits of a Float, so the sync camera thread can read the
     * animated zoom atomically through Float.fromBits.
     */
    val zoomBits = AtomicIntBox(1.0f)

    // 카메라 좌표
    var coordinate: FloatPoint = FloatPoint(309840.0f, 552483.0f)
        get() {
            // The sync camera thread gets a new point built from minScale and maxScale, so writing
            // x or y on the returned point there does not reach the stored coordinate. Every other
            // thread gets the stored object itself, which activatedCamera updates in place.
            val name = Thread.currentThread().name
            if (cameraMoving && name.contains("sync_camera_handler_thread")) {
                return FloatPoint(Float.fromBits(minScale.value.get()), Float.fromBits(maxScale.value.get()))
            }
            return field
        }

    var lastCoordinate = FloatPoint(0f, 0f)

    var pivotCoordinate: FloatPoint? = null

    /**
     * Reset to (0, 0) each time a fling starts in the fling overload of setCameraForScroll.
     */
    internal var flingEventDestCoordinate = FloatPoint(0f, 0f)

    /**
     * Handed to callers through getPanningEndQue.
     */
    val busyFlag = AtomicBoolean(false)

    /**
     * Camera anchor as fractions of the view, (0.5, 0.5) being the center. activatedCamera and
     * applyFocus take only components within 0..1, while setAnchorX and setAnchorY store any value
     * here.
     */
    var anchor = FloatPoint(0.5f, 0.5f)

    // 카메라 각도
    var bearing: Float = 0f
        get() {
            val name = Thread.currentThread().name
            // While the camera moves, the sync thread reads the atomically stored value
            if (cameraMoving && name.contains("sync_camera_handler_thread")) {
                return Float.fromBits(bearingBits.value.get())
            }
            return field
        }

    // While the camera is animating, the sync camera thread reads the animated value instead of the stored one.
    var zoom = 1.0f
        get() {
            val currentThread = Thread.currentThread().name
            if (cameraMoving && currentThread.contains("sync_camera_handler_thread")) {
                return Float.fromBits(zoomBits.value.get())
            } else {
                return field
            }
        }

    /**
     * Same rule as zoom. While cameraMoving is set, the sync camera thread reads tiltBits, and
     * other threads read the stored tilt.
     */
    internal var tilt: Float = 0f
        get() {
            val currentThread = Thread.currentThread().name
            return if (cameraMoving && currentThread.contains("sync_camera_handler_thread")) {
                Float.fromBits(tiltBits.value.get())
            } else {
                field
            }
        }

    /**
     * 연속 API 호출을 막기 위한 기능입니다. Unlike the gesture setters, the renderer layer is set on
     * every call, and only the mapView write is skipped when the values are equal.
     */
    var visibleBuilding = true
        set(value) {
            field = value
            activeRenderer()?.buildingLayerEnabled = field
            if (mapView != null && field == mapView!!.isVisibleBuilding) return
            if (mapView != null) {
                mapView!!.isVisibleBuilding = field
            }
        }

    /**
     * 연속 API 호출을 막기 위한 기능입니다.
     */
    var visibleTraffic = false
        set(value) {
            field = value
            activeRenderer()?.isDrawTrafficLayer = field
            if (mapView != null && field == mapView!!.isVisibleTraffic) return
            if (mapView != null) {
                mapView!!.isVisibleTraffic = field
            }
        }

    /**
     * 지도 테마. Chosen once at construction from displayType and night; later changes to those
     * values do not replace this theme. A dummy theme set later only has its flag cleared, and
     * mapView and the renderer are left untouched. A real theme must be a KNMapThemePreset.
     */
    var mapTheme: KNMapTheme = (if (displayType == KNDisplayType.KNDisplayType_DRIVE) {
        if (night) KNMapTheme.driveNight() else KNMapTheme.driveDay()
    } else {
        if (night) KNMapTheme.searchNight() else KNMapTheme.searchDay()
    }).apply {
        isDummy = true
    }
        set(mapTheme) {
            // Equality check first, so assigning the current theme object again does nothing at
            // all.
            if (field == mapTheme) return
            field = mapTheme
            // The flag is cleared on the stored object itself, so if that same object is assigned
            // again later it is caught by the check above. This is how setNight's dummy preset is
            // kept without restyling.
            if (field.isDummy) {
                field.isDummy = false
            } else {
                if (field != mapView?.mapTheme) {
                    mapView?.mapTheme = field
                }
                // A real theme drives the renderer: isNight goes through setNightImpl, and
                // displayType through onDisplayTypeImpl, which restyles the renderer and queries a
                // reset.
                setNightImpl((field as KNMapThemePreset).isNight)
                onDisplayTypeImpl((field as KNMapThemePreset).displayType)
            }
        }

    /**
     * The starting theme is always a dummy, so it is never pushed to the renderer until a real
     * theme replaces it.
     */
    internal var routeTheme: KNMapRouteTheme = if (!visibleTraffic) {
        if (night) KNMapRouteTheme.driveNight().apply { isDummy = true }
        else KNMapRouteTheme.driveDay().apply { isDummy = true }
    } else {
        if (night) KNMapRouteTheme.trafficNight().apply { isDummy = true }
        else KNMapRouteTheme.trafficDay().apply { isDummy = true }
    }
        set(routeTheme) {
            // Two themes count as equal when the color info and the main and alternative line and
            // stroke widths all match. With equal values, a real theme is adopted, registered for
            // state changes and given to the route repository, and route and arrow visibility are
            // reapplied; an equal dummy is dropped and the field keeps the old theme.
            if (field.glColorInfo == routeTheme.glColorInfo && field.lineWidth == routeTheme.lineWidth && field.strokeWidth == routeTheme.strokeWidth && field.alterRouteInfo.lineWidth == routeTheme.alterRouteInfo.lineWidth && field.alterRouteInfo.strokeWidth == routeTheme.alterRouteInfo.strokeWidth
            ) {
                if (!routeTheme.isDummy) {
                    field = routeTheme
                    routeTheme.onKNRouteThemeStateObserver = this
                    val routeRepository = activeRenderer()?.routeRepository
                    routeRepository?.normalTheme = routeTheme
                    setOnOffRoute(routeTheme.isVisibleRoute)
                    setOnOffRouteArrow(routeTheme.isVisibleRGArrow)
                    return
                }
            } else {
                // Different values are always stored, dummy or not; only a real theme goes on to
                // the view and the renderer.
                field = routeTheme
                if (!routeTheme.isDummy) {
                    // The view's theme is replaced only when it already matches the new theme on
                    // every compared value, so a view holding different values keeps its own theme
                    // object.
                    if (mapView?.routeTheme?.glColorInfo == routeTheme.glColorInfo) {
                        if (routeTheme.lineWidth == mapView?.routeTheme?.lineWidth) {
                            if (routeTheme.strokeWidth == mapView?.routeTheme?.strokeWidth) {
                                if (routeTheme.alterRouteInfo.lineWidth == mapView?.routeTheme?.alterRouteInfo?.lineWidth) {
                                    if (routeTheme.alterRouteInfo.strokeWidth == mapView?.routeTheme?.alterRouteInfo?.strokeWidth) {
                                        mapView?.routeTheme = routeTheme
                                    }
                                }
                            }
                        }
                    }
                    routeTheme.onKNRouteThemeStateObserver = this
                    val routeRepository = activeRenderer()?.routeRepository
                    routeRepository?.normalTheme = routeTheme
                    setOnOffRoute(routeTheme.isVisibleRoute)
                    setOnOffRouteArrow(routeTheme.isVisibleRGArrow)

                    // Pushes the new colors and widths: colorGroupUpdate(id, 30) starts a
                    // flagStatusRequestJob with type 50, and routeSizeUpdate runs once for the
                    // main line and once for the alternative line. Themes equal on the compared
                    // values skip these three calls.
                    colorGroupUpdate(routeTheme.id, 30)
                    routeSizeUpdate(routeTheme.id, true)
                    routeSizeUpdate(routeTheme.id, false)
                    return
                }
            }
        }

    /**
     * 각 지도 화면에 대한 자세한 옵션들. 연속 API 호출을 막기 위한 기능입니다: the local flag is
     * recorded even when mapView is null. The view is only written when its value differs, so
     * repeated calls with the same value never reach it.
     */
    var useTiltGesture = true
        set(value) {
            if (field != value) {
                field = value
                if (mapView != null && mapView!!.useTiltGesture == field) return
                if (mapView != null) mapView!!.useTiltGesture = field
            }
        }

    var useZoomGesture = true
        set(value) {
            if (field != value) {
                field = value
                if (mapView != null && mapView!!.useZoomGesture == field) return
                if (mapView != null) mapView!!.useZoomGesture = field
            }
        }

    var useBearingGesture = true
        set(value) {
            if (field != value) {
                field = value
                // With no mapView, the null-aware read gives null, which never equals a Boolean,
                // and the null-aware write that follows does nothing either; only the local field
                // changes.
                if (mapView?.useBearingGesture == field) return
                mapView?.useBearingGesture = field
            }
        }

    var usePanningGesture = true
        set(value) {
            if (field != value) {
                field = value
                if (mapView?.usePanningGesture == field) return
                mapView?.usePanningGesture = field
            }
        }

    var usePanningGestureOnZoom = true
        set(value) {
            if (field != value) {
                field = value
                if (mapView != null && mapView!!.usePanningGestureOnZoom == field) return
                if (mapView != null) mapView!!.usePanningGestureOnZoom = field
            }
        }

    var useZoomGestureOnRange = false

    /**
     * Created when the SDK configuration is missing or ready; only an explicit ready == false
     * leaves it null. For example, KNSDK.configuration being null still creates it, because null
     * != false holds.
     */
    var parkingLotProperties: KNMapParkingLotProperties? = if (KNSDK.configuration?.ready != false) {
        KNMapParkingLotProperties(this@KNMapControlManager)
    } else {
        null
    }

    /**
     * 디버그 모드에서만 쓰임. The trail of raw GPS circles (red); null outside debug mode.
     */
    internal var circleQueue: Queue<KNMapCircle>? = if (KN_DEBUG_MODE()) LinkedList() else null

    /**
     * Trail of matched-position debug circles (green), oldest first. Null outside debug mode, like
     * circleQueue.
     */
    val debugEvents: LinkedList<KNMapCircle>? = if (KN_DEBUG_MODE()) LinkedList() else null

    var lastDrawMbr = MBR(IntPoint(), IntPoint())

    var cameraMoving = false

    var completeUpdate = false

    var lastUpdateDelay = 0

    var retryCount = 0

    var onPauseState = false        // resume 관련 체크 플래그

    private var backUpdata = false

    internal var touchCount = 0
    internal var touchEventPointCount = 0

    var mapComponent: MapComponent? = null

    // Kpi 측정
    var kpiSender: KpiSender? = null

    // Debug only: draws the raw GPS position as a red circle, keeping a limited trail.
    var gpsOrigin: KNGPSData? = null
        set(value) {
            // Outside debug mode the setter drops the value entirely, so the getter keeps
            // returning null.
            if (KN_DEBUG_MODE()) {
                // A renderer targetScale of exactly 1 is lowered to 0.35 when a debug position
                // arrives; any other targetScale is left alone.
                if (activeRenderer()?.targetScale == 1F) {
                    activeRenderer()?.targetScale = 0.35F
                }

                field = value

                value?.let {
                    val points = it.pos.toFloatPoint()

                    val knMapCircle = KNMapCircle(points, 3F, 0xFFFF0000.toInt(), 0, 1.0F, KNLineDashType.KNLineDashType_Solid, 0, 15)

                    // The trail is capped at 16 circles: at 16 the oldest is polled and removed
                    // from the map before the new one is added, so the size goes 16, 15, 16 on
                    // every later position.
                    if ((circleQueue?.size ?: 0) > 15) {
                        val circle = circleQueue?.poll()

                        circle?.let { removed ->
                            removeCircle(removed)
                        }
                    }

                    circleQueue?.add(knMapCircle)

                    addCircle(knMapCircle)
                }
            }
        }

    // Debug only: draws the map-matched GPS position as a green circle, keeping a limited trail.
    var gpsMatched: KNGPSData? = null
        set(value) {
            if (KN_DEBUG_MODE()) {
                if (activeRenderer()?.targetScale == 1F) {
                    activeRenderer()?.targetScale = 0.35F
                }
                field = value

                value?.let {
                    val points = it.pos.toFloatPoint()

                    val knMapCircle = KNMapCircle(points, 3F, 0xFF00FF00.toInt(), 0, 1.0F, KNLineDashType.KNLineDashType_Solid, 0, 15)

                    // Same 16-circle cap as the origin trail, kept in debugEvents.
                    if ((debugEvents?.size ?: 0) > 15) {
                        val circle = debugEvents?.poll()

                        circle?.let { removed ->
                            removeCircle(removed)
                        }
                    }

                    debugEvents?.add(knMapCircle)

                    addCircle(knMapCircle)
                }
            }
        }

    var knMarkerEventListener: KNMarkerEventListener? = null
        set(value) {
            // Only a change of listener does anything. A non-null listener connects the renderer's
            // marker callbacks to markerActionObserver; clearing it disconnects them, so marker
            // taps no longer reach dispatchPendingEvents.
            if (field != value) {
                field = value

                if (mapView?.knMarkerEventListener != field) {
                    mapView?.knMarkerEventListener = field
                }

                if (value != null) {
                    activeRenderer()?.markerObserver = markerActionObserver
                } else {
                    activeRenderer()?.markerObserver = null
                }
            }
        }

    internal var knObjectSelector: MapTouchHandler? = null

    var poiProperties: KNMapPOIProperties? = null
        set(poiProperties) {
            // The state listener moves from the old properties to the new ones, so only the
            // current object can switch the renderer's wireframe flag.
            if (field != poiProperties) {
                field?.removeStateChangeListener(poiPropertiesObserver)
                field = poiProperties
                poiProperties?.addStateChangeListener(poiPropertiesObserver)
                if (mapView?.poiProperties != field) {
                    mapView?.poiProperties = field
                }
                // The renderer's overlay holds poiClickObserver only while properties are set,
                // which is what lets POI hits and misses reach dispatchPendingEvents.
                activeRenderer()?.let { if (poiProperties != null) it.overlay = poiClickObserver else it.overlay = null }
            }
        }

    var routeProperties: KNMapRouteProperties? = null
        set(routeProperties) {
            if (field != routeProperties) {
                field?.removeStateChangeListener(routePropertiesObserver)
                field = routeProperties
                routeProperties?.addStateChangeListener(routePropertiesObserver)
                if (mapView?.routeProperties != field) {
                    mapView?.routeProperties = field
                }
                // The route theme follows the new properties. Clearing them installs a dummy
                // driveDay theme, which the routeTheme setter may store but never pushes to the
                // renderer.
                routeTheme = field?.theme ?: KNMapRouteTheme.driveDay().apply { isDummy = true }
                // markerLayer holds routeClickObserver only while route properties are set, so
                // route hits and misses are reported only then.
                activeRenderer()?.let {
                    if (routeProperties != null) it.markerLayer = routeClickObserver else it.markerLayer =
                        null
                }
            }
        }

    var mapViewEventListener: KNMapViewEventListener? = null
        set(mapViewEventListener) {
            if (field != mapViewEventListener) {
                field = mapViewEventListener
                if (mapView?.mapViewEventListener != field) {
                    mapView?.mapViewEventListener = field
                }
            }
        }

    /**
     * Receives camera progress from onMoveUpdate. Its name is what the coordinate, bearing, zoom
     * and tilt getters look for, and because it is neither main nor a GL thread, moveToCamera
     * calls activatedCamera on it directly.
     */
    private var syncCameraThread: HandlerThread? = HandlerThread("sync_camera_handler_thread[${this.hashCode()}]").also { it.start() }


    private var syncCameraHandler: Handler? = object : Handler(syncCameraThread!!.looper) {
        // Counts frame messages since the last finish. Each what-0 message passes force as
        // toggleCount % 2 == 0, so successive frames alternate true and false; a what-1 message
        // resets it to 0.
        var toggleCount = 0

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // what 0 carries a Pair of the synced camera and the target update; the camera is
                // applied with the manager's current anchor.
                0 -> {
                    (msg.obj as? Pair<*, *>)?.let {
                        (it.first as? MapCamera)?.let { syncCamera ->
                            moveToCamera(syncCamera, (toggleCount % 2 == 0), null, null, isZoomAnimation = false,
                                anchor = anchor, cameraUpdateTarget = it.second as? KNMapCameraUpdate)
                        }
                    }
                    toggleCount += 1
                }
                // what 1 ends the move: listeners are notified on the main thread, and
                // cameraMoving clears, so the getters go back to the stored fields.
                1 -> {
                    onMoveFinish(msg.obj as? KNMapCameraUpdate)
                    cameraMoving = false
                    toggleCount = 0
                }
                2 -> { // 애니메이션 Listener 호출
                    knAnimateCamera.finishListener?.onFinish()
                }
            }
        }
    }


    private val cameraCallback = object : OnKNMoveCameraListener {
        // Records the drawn bounds after each move, then forwards to whatever animationObserver
        // holds, which getMapDrawMbr(callBack) replaces.
        override fun onMoveFinish() {
            lastDrawMbr = getMapDrawMbr()
            animationObserver?.onMoveFinish()
        }
    }


    /**
     * 마커 객체의 콜백을 신호를 처리하고 옵저버 들에게 알리는 객체
     */
    private val markerActionObserver = object : KNMarkerActionObserver {
        // Only a marker that has a markerObject is reported; knMapView is passed as KNMapView, or
        // null when it is another type or absent.
        override fun finishMoveMarker(knMapMarker: KNMapMarker) {
            knMapMarker.markerObject?.let {
                if (knMapView is KNMapView || knMapView == null) {
                    knMarkerEventListener?.onMarkerAnimateEnded(knMapView as? KNMapView, knMapMarker)
                }
            }
        }

        // Callout hits are passed with callType 0 and body hits with 1; dispatchPendingEvents uses
        // 0 to call onCalloutBubbleSelected. A knMapView of another KNBaseMapView type drops the
        // click.
        override fun onClick(marker: KNMapMarker, isCallout: Boolean) {
            if (knMapView is KNMapView || knMapView == null) {
                priorityClickListener.onMarkerClick(knMapView as? KNMapView, marker, if (!isCallout) 1 else 0)
            }
        }

        // A miss records no event data, only a RECEIVING state, so the dispatch that may follow
        // can hand the touch on to other targets.
        override fun onMissClick() {
            eventData?.states?.let {
                it.markerState = EventData.StateType.RECEIVING
                postPendingEventUpdate()
            }
        }
    }


    /**
     * 포지션 마커 객체의 콜백을 신호를 처리하고 옵저버 들에게 알리는 객체
     */
    private val userLocationClickObserver = object : UserLocationClickListener {
        override fun onUserLocationSelected(userLocation: KNMapUserLocation) {
            priorityClickListener.onUserLocationChanged(knMapView as? KNMapView, userLocation)
        }

        override fun onMissClick() {
            eventData?.states?.userLocationState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }
    }


    /**
     * poi 콜백을 신호를 처리하고 옵저버 들에게 알리는 객체
     */
    private val poiClickObserver = object : LabelClickListener {
        override fun onLabelClick(poiId: Long, poiName: Array<String>?, coordinate: FloatPoint) {
            priorityClickListener.onLabelTouch(poiId, poiName, coordinate)
        }

        override fun onMissClick() {
            eventData?.states?.poiState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }
    }


    /**
     * 경로 클릭 콜백을 신호를 처리하고 옵저버 들에게 알리는 객체
     */
    private val routeClickObserver = object : RouteClickListener {
        override fun onRouteSelected(route: KNRoute, index: Int) {
            priorityClickListener.onRouteChanged(route, index)
        }

        override fun onMissClick() {
            eventData?.states?.routeState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }
    }


    /**
     * poiProperties 의 visible 속성을 렌더러에 반영해주는 consumer
     */
    private val poiPropertiesObserver = object : KNMapPOIProperties.StateChangeListener {
        // POI visibility goes to the renderer's wireframeEnabled flag; without a renderer the
        // change is lost.
        override fun onVisibleChanged(visible: Boolean) {
            val renderer = activeRenderer() ?: return
            renderer.wireframeEnabled = visible
        }
    }


    /**
     * routeProperties 의 상태 변경을 경로 테마와 렌더러에 반영해주는 consumer
     */
    private val routePropertiesObserver = object : KNMapRouteProperties.StateChangeListener {
        // Route and arrow visibility changes are written onto the current properties' theme rather
        // than onto the renderer.
        override fun onVisibleChanged(visible: Boolean) {
            routeProperties?.theme?.isVisibleRoute = visible
        }

        override fun onVisibleRGArrowChanged(visible: Boolean) {
            routeProperties?.theme?.isVisibleRGArrow = visible
        }

        // Full-route visibility goes straight to the route repository's pendingBounds.
        override fun onVisibleFullRouteChanged(visible: Boolean) {
            val renderer = activeRenderer() ?: return
            renderer.routeRepository.pendingBounds = visible
        }

        override fun onThemeChanged(theme: KNMapRouteTheme) {
            routeTheme = theme
        }
    }



    /**
     * Exposed to callers only through isMultiWindowEnter.
     */
    private var multiWindowEnter = AtomicBoolean(false)

    /**
     * Kinds of touch target. Dispatch order comes from the priority list, not from these values.
     */
    enum class TouchTarget(value: Int) {
        MARKER(0),
        USER_LOCATION(1),
        POI(2),
        ROUTE_LINE(3),
        NORMAL_TOUCH(4)
    }

    private var lastTouchType = TouchType.TOUCH_IDLE

    internal var nowTouchType: TouchType
        get() = lastTouchType
        set(value) {
            lastTouchType = value
        }

    internal var upToTouchType = TouchType.TOUCH_IDLE
    internal var upToDoubleTapTouchType = TouchType.TOUCH_IDLE

    /**
     * -1 marks a view that has not been sized yet. The car screen's constructor overwrites both
     * values.
     */
    internal var viewWidth = -1f
    internal var viewHeight = -1f

    /**
     * 지도 애니메이션을 담당하는 전용 객체
     */
    internal var knAnimateCamera = CameraAnimator(this@KNMapControlManager)

    /**
     * Alias for knAnimateCamera; replacing it changes which animator moveCamera cancels and
     * animateCamera starts.
     */
    var cameraAnimator: CameraAnimator
        get() = knAnimateCamera
        set(value) {
            knAnimateCamera = value
        }


    /**
     * 만약 지도 관련 이벤트가 있다면 그것을 원하는 객체에게 전달 시켜주는 놈들
     */
    private val animationController = object : MapEventListener {
        // Each hit stores the latest event of its kind and marks it RECEIVING. A second hit of the
        // same kind before dispatch overwrites the first.
        override fun onMarkerClick(
            mapView: KNMapView?,
            marker: KNMapMarker?,
            callType: Int
        ) {
            eventData?.marker = EventDataMarker(mapView, marker, callType)
            eventData?.states?.markerState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }

        override fun onUserLocationChanged(
            mapView: KNMapView?,
            userLocation: KNMapUserLocation?
        ) {
            eventData?.userLocation = EventDataUserLocation(mapView, userLocation)
            eventData?.states?.userLocationState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }

        override fun onLabelTouch(poiId: Long, poiName: Array<String>?, coordinate: FloatPoint) {
            eventData?.poi = EventDataPOI(poiId, poiName, coordinate)
            eventData?.states?.poiState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }

        override fun onRouteChanged(route: KNRoute, index: Int) {
            eventData?.route = EventDataRoute(route, index)
            eventData?.states?.routeState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }

        override fun onMapTouch(
            mapView: KNMapView?,
            screenPoint: IntPoint,
            coordinate: FloatPoint,
            touchType: TouchType
        ) {
            eventData?.touch = EventDataTouch(mapView, screenPoint, coordinate, touchType)
            eventData?.states?.touchState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }

        // Runs on the main thread, posted by postPendingEventUpdate. It walks the targets in
        // priority order, and the first target that has data and accepts the touch type gets the
        // callback; continue@loop hands the event on. For example, a double tap that hits a marker
        // without useDoubleTapped and a visible POI with useDoubleTapped goes to the POI listener.
        fun dispatchPendingEvents() {
            // 멀티 터치가 아니면 우선순위 순서대로 처음 처리되는 이벤트 하나만 전달한다.
            if (touchCount >= 2) {
                eventData?.reset()
                return
            }
            loop@ for (touchTarget in priority) {
                // With no touch event recorded, the touch type counts as a single tap.
                val touchType = eventData?.touch?.touchType ?: TouchType.TOUCH_SINGLE_TAP
                when (touchTarget) {
                    TouchTarget.MARKER -> {
                        val eventMarker = eventData?.marker ?: continue@loop
                        // A missing or invisible marker hands the event to the next target.
                        val marker = eventMarker.marker.takeIf { it?.isVisible == true } ?: continue@loop
                        val mapView = knMapView as? KNMapView
                        activeRenderer()
                        when (touchType) {
                            TouchType.TOUCH_DOUBLE_TAP -> {
                                if (!marker.useDoubleTapped) {
                                    continue@loop
                                }
                                else {
                                    knMarkerEventListener?.onDoubleTapped(mapView, marker)
                                    eventData?.reset()
                                }
                            }
                            TouchType.TOUCH_LONG_PRESS -> {
                                if (!marker.useLongPressed) {
                                    continue@loop
                                }
                                else {
                                    knMarkerEventListener?.onLongPressed(mapView, marker)
                                    eventData?.reset()
                                }
                            }
                            else -> {
                                // A plain tap on a marker always ends the walk: callType 0 calls
                                // onCalloutBubbleSelected, while callType 1 with useSingleTapped
                                // false consumes the tap without a callback.
                                if (eventMarker.callType == 0) {
                                    knMarkerEventListener?.onCalloutBubbleSelected(mapView, marker)
                                }
                                else {
                                    if (marker.useSingleTapped) {
                                        knMarkerEventListener?.onSingleTapped(mapView, marker)
                                    }
                                }
                                eventData?.reset()
                            }
                        }
                        break@loop
                    }
                    TouchTarget.USER_LOCATION -> {
                        val userLocation = eventData?.userLocation
                        val mapUserLocation = userLocation?.userLocation ?: continue@loop
                        if (!mapUserLocation.isVisible) {
                            continue@loop
                        }

                        val mapView = knMapView as? KNMapView
                        activeRenderer()
                        val eventListener = mapUserLocation.eventListener
                        when (touchType) {
                            TouchType.TOUCH_DOUBLE_TAP -> {
                                if (!mapUserLocation.useDoubleTapped) {
                                    continue@loop
                                }
                                else {
                                    eventListener?.onDoubleTapped(mapView, mapUserLocation)
                                    eventData?.reset()
                                }
                            }
                            TouchType.TOUCH_LONG_PRESS -> {
                                if (!mapUserLocation.useLongPressed) {
                                    continue@loop
                                }
                                else {
                                    eventListener?.onLongPressed(mapView, mapUserLocation)
                                    eventData?.reset()
                                }
                            }
                            else -> {
                                // Unlike the marker, a user location without useSingleTapped hands
                                // a plain tap on to the next target.
                                if (!mapUserLocation.useSingleTapped) {
                                    continue@loop
                                }
                                else {
                                    eventListener?.onSingleTapped(mapView, mapUserLocation)
                                    eventData?.reset()
                                }
                            }
                        }
                        break@loop
                    }
                    TouchTarget.POI -> {
                        val eventPOI = eventData?.poi ?: continue@loop
                        // POI events need the POI layer visible and the matching use flag; the
                        // listener comes from poiProperties, not from the event.
                        if (poiProperties?.isVisible != true) {
                            continue@loop
                        }
                        else {
                            val mapView = knMapView as? KNMapView
                            activeRenderer()
                            val eventListener = poiProperties?.eventListener
                            when (touchType) {
                                TouchType.TOUCH_DOUBLE_TAP -> {
                                    if (poiProperties?.useDoubleTapped != true) {
                                        continue@loop
                                    }
                                    else {
                                        eventListener?.onDoubleTapped(mapView, eventPOI.poiId, eventPOI.poiName, eventPOI.coordinate)
                                        eventData?.reset()
                                    }
                                }
                                TouchType.TOUCH_LONG_PRESS -> {
                                    if (poiProperties?.useLongPressed != true) {
                                        continue@loop
                                    }
                                    else {
                                        eventListener?.onLongPressed(mapView, eventPOI.poiId, eventPOI.poiName, eventPOI.coordinate)
                                        eventData?.reset()
                                    }
                                }
                                else -> {
                                    if (poiProperties?.useSingleTapped != true) {
                                        continue@loop
                                    }
                                    else {
                                        eventListener?.onSingleTapped(mapView, eventPOI.poiId, eventPOI.poiName, eventPOI.coordinate)
                                        eventData?.reset()
                                    }
                                }
                            }
                           break@loop
                        }
                    }
                    TouchTarget.ROUTE_LINE -> {
                        val eventRoute = eventData?.route ?: continue@loop
                        if (routeProperties?.isVisible != true) {
                            continue@loop
                        }
                        else {
                            val mapView = knMapView as? KNMapView
                            activeRenderer()
                            val eventListener = routeProperties?.eventListener

                            when (touchType) {
                                TouchType.TOUCH_DOUBLE_TAP -> {
                                    if (routeProperties?.useDoubleTapped != true) {
                                        continue@loop
                                    }
                                    else {
                                        eventListener?.onDoubleTapped(mapView, eventRoute.route, eventRoute.index)
                                        eventData?.reset()
                                    }
                                }
                                TouchType.TOUCH_LONG_PRESS -> {
                                    if (routeProperties?.useLongPressed != true) {
                                        continue@loop
                                    }
                                    else {
                                        eventListener?.onLongPressed(mapView, eventRoute.route, eventRoute.index)
                                        eventData?.reset()
                                    }
                                }
                                else -> {
                                    if (routeProperties?.useSingleTapped != true) {
                                        continue@loop
                                    }
                                    else {
                                        eventListener?.onSingleTapped(mapView, eventRoute.route, eventRoute.index)
                                        eventData?.reset()
                                    }
                                }
                            }
                           break@loop
                        }
                    }
                    // The plain map touch is the last target and always consumes the event, even
                    // without a mapViewEventListener.
                    TouchTarget.NORMAL_TOUCH -> {
                        val eventTouch = eventData?.touch ?: continue@loop

                        activeRenderer()
                        when (touchType) {
                            TouchType.TOUCH_DOUBLE_TAP -> {
                                mapViewEventListener?.onDoubleTapped(eventTouch.mapView, eventTouch.screenPoint, eventTouch.coordinate)
                            }
                            TouchType.TOUCH_LONG_PRESS -> {
                                mapViewEventListener?.onLongPressed(eventTouch.mapView, eventTouch.screenPoint, eventTouch.coordinate)
                            }
                            else -> {
                                mapViewEventListener?.onSingleTapped(eventTouch.mapView, eventTouch.screenPoint, eventTouch.coordinate)
                            }
                        }
                        eventData?.reset()
                        break@loop
                    }
                }
            }
            // Also reset after the loop, so events that no target took are discarded. A second
            // queued post then finds nothing and only resets again.
            eventData?.reset()
        }
    }


    var logTag = ""

    val mainHandler = Handler(Looper.getMainLooper())

    private val lastCamera = MapCamera()

    private val pendingCamera = MapCamera()

    /**
     * Shared camera state. applyCameraUpdate overwrites it under a lock on this object, while the
     * gesture methods and rotateToCamera change its position and scale in place before handing it
     * to moveToCamera.
     */
    val camera = MapCamera()

    internal val currentCamera: MapCamera
        get() = camera

    /**
     * Snapshot taken by setCameraOnDown. The MotionEvent version of setCameraForScroll measures
     * the drag from it, so it must be taken when the gesture starts.
     */
    internal val cameraOnStartMotion = MapCamera()

    /**
     * Receives the shared camera object through postValue in applyCameraUpdate.
     */
    val mapCamera = MutableLiveData<MapCamera>()

    internal val cameraLiveData: MutableLiveData<MapCamera>
        get() = mapCamera

    /**
     * Route display requests held while paused, stored as WorkPool entries: obj false for routes,
     * true for indoor routes.
     */
    private val eventQueue = LinkedList<WorkPool<KNRoute, Any>>()

    /**
     * Cleared by removeRoutesAll and by onDestroy.
     */
    var comparableRouteLink: MutableList<List<Long>>? = mutableListOf()

    /**
     * Upper scale bound in clampZoom's second branch, for mini maps and views without margins;
     * mini maps get 9999 in its place.
     */
    private val maxDistance = 5000f

    /**
     * The zoom limits are 0.16 to 5000. Unlike maxDistance, this pair is a var, so the range can be
     * changed at run time; setZoomRange raises the lower bound to at least 0.16 and caps the upper
     * bound at 9999.
     */
    internal var zoomRange: Pair<Float, Float> = Pair(0.16f, 5000.0f)
        private set

    /**
     * Set by setZoomRange when either bound was given. It picks clampCameraZoom over clampZoom in
     * applyCameraUpdate, and inside clampCameraZoom it selects the custom zoomRange.
     */
    private var compassEnabled = false

    private val lockTargetUpdateForReport: AtomicBoolean = AtomicBoolean(false)

    /**
     * Pending touch events, filled by the click observers and animationController and consumed by
     * dispatchPendingEvents.
     */
    internal var eventData: EventData? = EventData()

    /**
     * Called after cameraCallback records the drawn bounds; getMapDrawMbr(callBack) installs it.
     */
    private var animationObserver: OnKNMoveCameraListener? = null

    // endregion

    constructor(knMapView: KNBaseMapView) : this(knMapView.context, knMapView, null) {
        // Map view path: the view supplies the context and the renderer. The manager registers
        // with the style publisher under its hash code, which onDestroy removes.
        KNSDK.knStylePublisher?.register(this@KNMapControlManager, hashCode())
    }

    /**
     * Surface path, used without a map view. For a car app, the surface callback and dirty
     * rendering are set up first, and in debug mode a hidden car canvas and a white anti-aliased
     * serif paint are attached to the renderer.
     */
    constructor(
        context: Context,
        surfaceManager: EglSurfaceRenderer,
        width: Float,
        height: Float,
        isCarApp: Boolean
    ) : this(context, null, surfaceManager) {
        if (isCarApp) {
            attachSurfaceCallback()
            resumeRendering()
            if (DebugFlags.isEnabled()) {
                surfaceManager.renderer?.carCanvas = KNCarCanvas(250, 250, true).also {
                    it.setVisible(false)
                }

                surfaceManager.renderer?.paint = Paint().apply {
                    typeface = Typeface.SERIF
                    // If the surface helper is not set yet, localDipUtils falls back to a new
                    // DisplayMetricsHelper for this size.
                    textSize = localDipUtils.voFloat() * 15f
                    color = Color.WHITE
                    isAntiAlias = true
                }
            }
        }
        // These sizes replace the -1 placeholders. They are set after attachSurfaceCallback and
        // before initSurfaceHelper.
        this@KNMapControlManager.viewWidth = width
        this@KNMapControlManager.viewHeight = height
        surfaceManager.initSurfaceHelper(context, isCarApp)
        KNSDK.knStylePublisher?.run {
            register(this@KNMapControlManager, this@KNMapControlManager.hashCode())
        }
        activeRenderer()?.apply {
            animationObserver = this@KNMapControlManager
        }
    }

    data class EventDataRoute(
        val route: KNRoute,
        val index: Int
    )

    data class EventDataMarker(val mapView: KNMapView?, val marker: KNMapMarker?, val callType: Int)

    data class EventDataUserLocation(val mapView: KNMapView?, val userLocation: KNMapUserLocation?)

    class EventDataPOI(val poiId: Long, val poiName: Array<String>?, val coordinate: FloatPoint)

    data class EventDataTouch(val mapView: KNMapView?, val screenPoint: IntPoint, val coordinate: FloatPoint, val touchType: TouchType)

    /**
     * The latest pending event of each kind, with the state of each target: NONE when it takes no
     * part, READY while its answer is awaited, RECEIVING once it has answered.
     */
    class EventData {
        enum class StateType { NONE, READY, RECEIVING }

        class States {
            var markerState = StateType.NONE
            var userLocationState = StateType.NONE
            var poiState = StateType.NONE
            var routeState = StateType.NONE
            var touchState = StateType.NONE
        }

        val states = States()
        var marker: EventDataMarker? = null
        var userLocation: EventDataUserLocation? = null
        var poi: EventDataPOI? = null
        var route: EventDataRoute? = null
        var touch: EventDataTouch? = null

        fun reset() {
            marker = null
            userLocation = null
            poi = null
            route = null
            touch = null
            states.markerState = StateType.NONE
            states.userLocationState = StateType.NONE
            states.poiState = StateType.NONE
            states.routeState = StateType.NONE
            states.touchState = StateType.NONE
        }
    }


    /**
     * 터치 대상의 우선순위 목록.
     */
    private val priority: List<TouchTarget>
        get() {
        // A new list on every read, always in the order marker, user location, POI, route line,
        // plain touch.
        val list = ArrayList<TouchTarget>(TouchTarget.values().size)
        list.add(0, TouchTarget.MARKER)
        list.add(1, TouchTarget.USER_LOCATION)
        list.add(2, TouchTarget.POI)
        list.add(3, TouchTarget.ROUTE_LINE)
        list.add(4, TouchTarget.NORMAL_TOUCH)
        return list
    }

    /**
     * 렌더 업데이트 핸들러와 스레드를 정리.
     */
    private fun renderUpdateHandlerDestroy() {
        // Pending messages are dropped before the thread quits, so no render retry runs after
        // teardown. Later onUpdateRenderer calls find a null handler and only update their fields.
        renderUpdateHandler?.removeMessages(0)
        renderUpdateHandler?.removeMessages(1)
        renderUpdateHandler = null
        renderUpdateThread?.quit()
        renderUpdateThread = null
    }

    /**
     * 카메라를 GL 스레드에서 적용하고, 그 값을 컨트롤러 상태에 반영.
     */
    private fun activatedCamera(
        aCamera: MapCamera,
        finish: Boolean,
        zoomOutCallback: OnKNMoveCameraListener?,
        zoomInCallback: OnKNMoveCameraListener?,
        zoomOutFinished: Long,
        zoomInFinished: Boolean,
        isCamState: BooleanArray,
        zoomOut: Boolean,
        zoomIn: Boolean,
        anchor: FloatPoint,
        callback: KNMapCameraUpdate?,
        speed: Boolean,
        delayTime: Int
    ) {
        // Values arrive by position from moveToCamera, whose names differ: force is finish,
        // isZoomAnimation is zoomIn and the target update is callback. With zoomIn set and finish
        // clear, the camera is applied on the calling thread; otherwise it is queued on the GL
        // thread.
        val renderer = activeRenderer()
        if (renderer != null) {
            if (zoomIn && !finish) {
                applyCameraUpdate(
                    aCamera, anchor, renderer, finish, zoomInFinished, zoomOut, zoomOutFinished, isCamState,
                    zoomOutCallback, zoomInCallback, zoomIn, speed, callback, delayTime
                )
            } else {
                // KNBaseMapView is a GLSurfaceView, so a view queues through queueEvent. Without
                // one, the runnable goes into the surface render thread's event queue under
                // glLock, and notifyAll wakes that thread; with neither a view nor a render thread
                // the update is dropped.
                val glSurfaceView: GLSurfaceView? = mapView
                if (glSurfaceView == null) {
                    val surface = surfaceManager
                    if (surface != null) {
                        val runnable = Runnable {
                            applyCameraUpdate(
                                aCamera, anchor, renderer, finish, zoomInFinished, zoomOut, zoomOutFinished, isCamState,
                                zoomOutCallback, zoomInCallback, zoomIn, speed, callback, delayTime
                            )
                        }
                        // GL 스레드의 이벤트 큐에 작업을 넣고 대기 중인 스레드를 깨운다.
                        val glThread = surface.renderThread
                        if (glThread != null) {
                            synchronized(EglSurfaceRenderer.glLock) {
                                glThread.eventQueue.add(runnable)
                                EglSurfaceRenderer.glLock.notifyAll()
                            }
                        }
                    }
                } else
                    glSurfaceView.queueEvent {
                        applyCameraUpdate(
                            aCamera, anchor, renderer, finish, zoomInFinished, zoomOut, zoomOutFinished, isCamState,
                            zoomOutCallback, zoomInCallback, zoomIn, speed, callback, delayTime
                        )
                    }
            }
        }
        // The stored fields follow the request at once, before the GL thread applies it, so a
        // later sentinel resolves against the requested values. Negative components are skipped: a
        // camera with x = -1 and yaw 30 keeps coordinate.x and sets bearing to 30.
        if (aCamera.mapPosition.x >= 0)
            coordinate.x = aCamera.mapPosition.x
        if (aCamera.mapPosition.y >= 0)
            coordinate.y = aCamera.mapPosition.y
        if (aCamera.yawDegree >= 0)
            bearing = aCamera.yawDegree
        if (aCamera.mapScale >= 0)
            zoom = aCamera.mapScale
        if (aCamera.pitch >= 0)
            tilt = aCamera.pitch

        // Components outside 0..1 are ignored; an anchor of (1.2, 0.5) updates only y.
        if (0 <= anchor.x && anchor.x <= 1)
            this.anchor.x = anchor.x
        if (0 <= anchor.y && anchor.y <= 1)
            this.anchor.y = anchor.y
    }

    /**
     * 현재 엑티브 renderer 가져오기.
     */
    internal fun activeRenderer(): AbstractMapRenderer? {
        // A mapView, when present, is the only source, even if its renderer is null;
        // surfaceManager is used only without a view.
        return if (mapView != null) {
            mapView?.renderer
        } else surfaceManager?.renderer
    }

    /**
     * 자동차 캔버스를 추가.
     */
    fun addCanvasItem(item: KNCarCanvas) {
        // Canvases are keyed by hashCode, so adding the same canvas twice replaces it. Each one is
        // given the renderer's render update command.
        activeRenderer()?.let { mapRenderer ->
            synchronized(mapRenderer.carCanvases) {
                item.renderUpdateCommand = mapRenderer.renderUpdateCommand
                mapRenderer.carCanvases.put(item.hashCode(), item)
            }
        }
        onUpdateRenderer(0x0000_00A0)
    }

    /**
     * 원 추가.
     */
    override fun addCircle(circle: KNMapCircle) {
        // Without a renderer the circle is silently not added; the other add methods behave the
        // same way.
        val mapRenderer = activeRenderer()
        if (mapRenderer != null)
            mapRenderer.addOverlay(circle, mapRenderer.circleMap)
    }

    /**
     * 마커 추가.
     */
    override fun addMarker(marker: KNMapMarker) {
        val mapRenderer = activeRenderer()
        if (mapRenderer != null)
            mapRenderer.addMarker(marker)
    }

    /**
     * 마커들을 추가.
     */
    override fun addMarkers(markers: List<KNMapMarker>) {
        val mapRenderer = activeRenderer()
        if (mapRenderer != null)
            mapRenderer.addMarkers(markers)
    }

    /**
     * 폴리곤 추가.
     */
    override fun addPolygon(polygon: KNMapPolygon) {
        val mapRenderer = activeRenderer()
        if (mapRenderer != null)
            mapRenderer.addOverlay(polygon, mapRenderer.polygonMap)
    }

    /**
     * 폴리라인 추가.
     */
    override fun addPolyline(polyLine: KNMapPolyline) {
        val mapRenderer = activeRenderer()
        if (mapRenderer != null)
            mapRenderer.addOverlay(polyLine, mapRenderer.polylineMap)
    }

    /**
     * 세그먼트 폴리라인 추가.
     */
    override fun addSegmentPolyline(segmentPolyline: KNMapSegmentPolyline) {
        // Segment polylines share polylineMap with plain polylines, so the polyline getters and
        // the remove-all calls cover both kinds.
        val mapRenderer = activeRenderer()
        if (mapRenderer != null)
            mapRenderer.addOverlay(segmentPolyline, mapRenderer.polylineMap)
    }

    override fun animateCamera(cameraUpdate: KNMapCameraUpdate, AnimDuration: Long, isInit: Boolean, finnalyFix: Boolean) {
        val cameraState = cameraUpdate.camera
        val hasBounds = cameraUpdate.camera.bounds != null || cameraUpdate.camera.region != null
        knAnimateCamera.start(cameraUpdate, null, isInit, AnimDuration, null, object : CameraAnimator.OnAnimationFinishListener {
            // When the animation ends, a bounds or region update that is still the animator's
            // startCameraUpdate gets a second, fitted animation with the same duration. Any other
            // update only gets the 300 ms delayed render; for example, if startCameraUpdate now
            // holds a newer update, this fit is skipped.
            override fun onFinish() {
                onDelayedRenderUpdate(300)
                if (cameraUpdate != knAnimateCamera.startCameraUpdate ||
                    cameraUpdate.camera.bounds == null && cameraUpdate.camera.region == null
                ) {
                    return
                }
                if (cameraState.bounds != null || cameraState.region != null)
                    userLocation.isFixAngle = finnalyFix
                val cameraFitter = CameraFitter(this@KNMapControlManager)
                cameraFitter.fitCameraAnimated(cameraUpdate.clone(), AnimDuration, true, isInit, cameraUpdate, true, finnalyFix)
                onDelayedRenderUpdate(1920)
            }
        }, finnalyFix, hasBounds).scheduleAnimation()
    }

    /**
     * Starts the animator with the fitted update and the original one, with no finish listener, so
     * no second fit follows.
     */
    internal fun animateCameraImpl(
        fittingUpdate: KNMapCameraUpdate,
        cameraUpdate: KNMapCameraUpdate,
        duration: Long,
        withUserLocation: Boolean,
        useNorthHeadingMode: Boolean
    ) {
        fittingUpdate.camera
        knAnimateCamera.start(
            fittingUpdate, cameraUpdate, withUserLocation, duration, null, null, useNorthHeadingMode, false
        ).scheduleAnimation()
    }


    val cameraCenter: FloatPoint
        get() = FloatPoint(currentCamera.mapPosition.x, currentCamera.mapPosition.y)

    val canvasItem: List<KNCarCanvas>
        get() {
            val mapRenderer = activeRenderer()
            if (mapRenderer != null && mapRenderer.canvasItemList.isNotEmpty()) {
                return synchronized(mapRenderer.canvasItemList) {
                    mapRenderer.canvasItemList.values.toList()
                }
            }
            return emptyList()
        }

    val displayType: KNDisplayType
        get() {
            // Without a renderer the display type counts as DRIVE.
            return activeRenderer()?.displayType ?: KNDisplayType.KNDisplayType_DRIVE
        }

    val debugOverlayViewStatus: Boolean
        get() = activeRenderer()?.let { it.debugOverlayShown.get() } ?: false

    internal val localDipUtils: DisplayMetricsHelper
        get() {
            // Falls back from the view's helper to the surface helper, and otherwise builds a new
            // DisplayMetricsHelper on each read.
            knMapView?.let { return it.knDipUtils }
            surfaceManager?.surfaceHelper?.let { return it }
            return DisplayMetricsHelper(context, false)
        }

    fun getCurrentCamera(): MapCamera {
        return currentCamera
    }

    fun getCameraOnStartMotion(): MapCamera {
        return cameraOnStartMotion
    }

    /**
     * The car surface callback and its touch handler are installed only once, but initMapView runs
     * on every call that has a surfaceManager.
     */
    fun attachSurfaceCallback() {
        surfaceManager?.let { it ->
            if (it.surfaceCallback == null) {
                knObjectSelector = MapTouchHandler(knMapView as? KNMapView, this)
                it.surfaceCallback = object : SurfaceCallback {
                    // A large jump of the projected point skips one gesture event
                    private var skipFrame = false
                    // Screen position of the camera center at the previous gesture event; (-1, -1)
                    // means no event yet, and the first comparison then uses the world center
                    // itself.
                    private val lastPoint = FloatPoint(-1f, -1f)
                    // A fling velocity is measured in units of 15% of the platform's maximum fling
                    // velocity.
                    private val flingVelocityUnit =
                        ViewConfiguration.get(KNSDK.appContext).scaledMaximumFlingVelocity * 0.15f

                    override fun onClick(x: Float, y: Float) {
                        knObjectSelector?.dispatchTouch(x, y, TouchType.TOUCH_SINGLE_TAP)
                    }

                    // A fling goes through when the projected center moved at most 100 pixels
                    // since the last event, or when the previous event was skipped; otherwise it
                    // is skipped once and skipFrame is set.
                    override fun onFling(velocityX: Float, velocityY: Float) {
                        super.onFling(velocityX, velocityY)
                        val mapRenderer = activeRenderer()
                        if (mapRenderer != null) {
                            val mapSurfaceView = this@KNMapControlManager
                            val scale = 10f
                            val centerX = mapRenderer.cameraState.mapPosition.x
                            val centerY = mapRenderer.cameraState.mapPosition.y
                            val lastScreenX = if (lastPoint.x == -1f) centerX else lastPoint.x
                            val lastScreenY = if (lastPoint.y == -1f) centerY else lastPoint.y
                            mapRenderer.worldToScreen(centerX, centerY, lastPoint)
                            val isSkipped = Math.abs(lastPoint.x - lastScreenX) > 100f ||
                                Math.abs(lastPoint.y - lastScreenY) > 100f
                            if (!isSkipped || skipFrame) {
                                skipFrame = false
                                // Each axis moves 10 screen pixels per velocity unit. For example,
                                // with a unit of 1200, velocityX 2400 gives distance 20, and
                                // screenX lies 20 pixels from lastPoint in the direction of the
                                // velocity.
                                val distance = Math.abs(velocityX / flingVelocityUnit) * scale
                                val length = Math.abs(velocityY / flingVelocityUnit) * scale
                                val extraDistance = (1f - ViewConfiguration.getScrollFriction()) * Math.max(distance, length)
                                val screenX = (velocityX / flingVelocityUnit) * scale + lastPoint.x
                                val screenY = (velocityY / flingVelocityUnit) * scale + lastPoint.y
                                val startPoint = FloatPoint(0f, 0f)
                                mapRenderer.screenToWorld(lastPoint.x, lastPoint.y, startPoint, true, 24)
                                val originPoint = FloatPoint(startPoint.x, startPoint.y)
                                mapRenderer.screenToWorld(screenX, screenY, startPoint, true, 24)
                                // slope is the world shift for those pixels, scaled by
                                // extraDistance; it and the scaled speeds become prev and
                                // densityScreen of the fling overload of setCameraForScroll, run
                                // for 800 ms.
                                val slope = FloatPoint(
                                    (startPoint.x - originPoint.x) * extraDistance,
                                    (startPoint.y - originPoint.y) * extraDistance,
                                )
                                val speed = distance * extraDistance
                                val speedY = extraDistance * length
                                // The fling starts only when lastPoint minus the pixel distances
                                // stays between 0 and 800000 on both axes; otherwise nothing
                                // moves.
                                if (lastPoint.x - distance > 0f) {
                                    if (lastPoint.x - distance < 800000f) {
                                        if (lastPoint.y - length > 0f) {
                                            if (lastPoint.y - length < 800000f) {
                                                mapSurfaceView.setCameraForScroll(
                                                    800L,
                                                    KNSDK.FLING_FPS,
                                                    slope,
                                                    FloatPoint(speed, speedY),
                                                    null,
                                                    false,
                                                )
                                            }
                                        }
                                    }
                                }
                                return
                            }
                            skipFrame = true
                        }
                    }

                    override fun onScale(focusX: Float, focusY: Float, scaleFactor: Float) {
                        super.onScale(focusX, focusY, scaleFactor)
                        setCameraForScale(focusX, focusY, scaleFactor, false)
                    }

                    // 지도 드래그
                    override fun onScroll(distanceX: Float, distanceY: Float) {
                        super.onScroll(distanceX, distanceY)
                        val mapRenderer = activeRenderer()
                        if (mapRenderer != null) {
                            val mapSurfaceView = this@KNMapControlManager
                            val centerX = mapRenderer.cameraState.mapPosition.x
                            val centerY = mapRenderer.cameraState.mapPosition.y
                            val lastScreenX = if (lastPoint.x == -1f) centerX else lastPoint.x
                            val lastScreenY = if (lastPoint.y == -1f) centerY else lastPoint.y
                            mapRenderer.worldToScreen(centerX, centerY, lastPoint)
                            val isSkipped = Math.abs(lastPoint.x - lastScreenX) > 100f ||
                                Math.abs(lastPoint.y - lastScreenY) > 100f
                            // The same skip rule as onFling: a jump of more than 100 pixels skips
                            // one event, and the next event is taken whatever its jump.
                            if (isSkipped && !skipFrame) {
                                skipFrame = true
                                return
                            } else {
                                skipFrame = false
                                // The drag is applied only when the target screen point stays
                                // inside (0, 800000) on both axes; the map then moves by the world
                                // distance between lastPoint and that point.
                                if (lastPoint.x - distanceX > 0f &&
                                    lastPoint.x - distanceX < 800000f &&
                                    lastPoint.y - distanceY > 0f &&
                                    lastPoint.y - distanceY < 800000f
                                ) {
                                    mapSurfaceView.setCameraForScroll(
                                        lastPoint,
                                        FloatPoint(lastPoint.x - distanceX, lastPoint.y - distanceY)
                                    )
                                }
                            }
                        }
                    }

                    override fun onStableAreaChanged(stableArea: Rect) {
                        super.onStableAreaChanged(stableArea)
                    }

                    override fun onSurfaceAvailable(surfaceContainer: SurfaceContainer) {
                        super.onSurfaceAvailable(surfaceContainer)
                    }

                    override fun onSurfaceDestroyed(surfaceContainer: SurfaceContainer) {
                        super.onSurfaceDestroyed(surfaceContainer)
                    }
                }
            }
            initMapView()
        }
    }

    internal fun changeMapCamera(camera: MapCamera) {
        // postValue hands over the camera object itself, not a copy, so the observer on the main
        // thread sees whatever the object holds when the post is delivered.
        mapCamera.postValue(camera)
    }

    /**
     * Acts only for the current route theme's id. The job runs on the map dispatcher with the type
     * raised by 20, so 30 becomes 50.
     */
    override fun colorGroupUpdate(themeId: Int, type: Int) {
        if (routeTheme.id == themeId) {
            activeRenderer()
                ?.let {
                    val routeRepository = it.routeRepository
                    CoroutineScope(CoroutineDispatchers.mapDispatcher)
                        .launch(
                            CoroutineName("routeColorUpdate"),
                            block = { it.routeRenderer.flagStatusRequestJob(false, type + 20) }
                        )
                }
        }
    }

    // Theme Color Update
    override fun colorUpdate(themeId: Int, type: Int, color: Int) {
        // The color is first written into routeTheme by KNRouteColorToGLCode, then the renderer is
        // asked to refresh that type unchanged.
        if (routeTheme.id == themeId) {
            KNRouteColorToGLCode.typeToGlToCode(type, color, routeTheme)

            activeRenderer()
                ?.let {
                    val routeRepository = it.routeRepository
                    CoroutineScope(CoroutineDispatchers.mapDispatcher)
                        .launch(
                            CoroutineName("routeColorUpdate"),
                            block = { it.routeRenderer.flagStatusRequestJob(false, type) }
                        )
                }
        }
    }

    override fun cullPassedRoute(guideLocation: KNLocation, isAnimate: Boolean) {
        activeRenderer()?.updateLocation(guideLocation, isAnimate)
    }

    fun resumeRendering() {
        // setRenderMode(0) is the same value as RENDERMODE_WHEN_DIRTY. Either way the manager
        // becomes the renderer's render update listener, so frames are drawn on request.
        knMapView?.run {
            renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        } ?: surfaceManager?.setRenderMode(0)

        activeRenderer()?.renderUpdateListener = this@KNMapControlManager
    }

    // 오버레이 뷰어 끄기
    internal fun disableLogView() {
        // Does nothing unless debug flags are on; only the car canvas visibility changes.
        if (DebugFlags.enabled) {
            renderer
                ?.let { it.carCanvas?.setVisible(false) }
        }
    }

    // 오버레이 뷰어 켜기
    internal fun enableLogView() {
        if (DebugFlags.enabled) {
            renderer
                ?.let {
                    it
                        .carCanvas
                        ?.setVisible(true)
                }
        }
    }

    // 넓이 mbr
    fun getMapDrawMbr(): MBR {
        // Each corner of the view bounds is clamped to 0..800000; for example, a min.x of -50
        // becomes 0 and a max.y of 900000 becomes 800000. Without a renderer all four values are
        // 0.
        return activeRenderer()
            ?.let {
                it
                    .viewBounds
                    .let { optBox ->
                        val calcFunc: (value: Int) -> Int = { value ->
                            when {
                                value < 0 -> {
                                    0
                                }

                                value > 800000 -> {
                                    800000
                                }

                                else -> {
                                    value
                                }
                            }
                        }

                        MBR(
                            IntPoint(
                                calcFunc(optBox.min.x),
                                calcFunc(optBox.min.y)
                            ),
                            IntPoint(
                                calcFunc(optBox.max.x),
                                calcFunc(optBox.max.y)
                            )
                        )
                    }
            }
            ?: MBR(
                IntPoint(0, 0),
                IntPoint(0, 0),
            )
    }

    // 원 목록
    override val circles: List<KNMapCircle>
        get() {
        return activeRenderer()?.run {
            getGroundObjectsFor(circleMap)
        } ?: kotlin.run {
            emptyList()
        }
    }

    // 각도 :기울어지는 수치
    fun getMapCameraPitch(): Float {
        return activeRenderer()
            ?.cameraState
            ?.pitch ?: 0f
    }

    fun getMapCameraPitchMultiply(): Float {
        return activeRenderer()
            ?.cameraState
            ?.pitchMultiply ?: 0f
    }

    /**
     * Without a renderer these getters fall back to fixed values: pitch 0, pitch multiplier 0,
     * scale 0.5 and yaw 0; the position falls back to the shared camera's.
     */
    fun getMapCameraScale(): Float {
        return activeRenderer()?.cameraState?.mapScale ?: 0.5f
    }

    // 카메라 회전 수치값
    fun getMapCameraYaw(): Float {
        return activeRenderer()
            ?.cameraState
            ?.yawDegree ?: 0f
    }

    // 카메라 좌표
    fun getMapCameraPosition(): FloatPoint {
        return activeRenderer()
            ?.cameraState
            ?.mapPosition
            ?: currentCamera.mapPosition
    }


    val traffic: Boolean
        get() {
            val mapRenderer = this.activeRenderer()
            return mapRenderer?.isDrawTrafficLayer ?: false
        }

    internal fun getMbrCheckCallBack(): OnKNMoveCameraListener {
        return cameraCallback
    }

    internal val priorityClickListener: MapEventListener
        get() = animationController

    internal val renderer: AbstractMapRenderer?
        get() = activeRenderer()

    val surfaceCallBack: SurfaceCallback?
        get() {
            surfaceManager?.let {
                return it.surfaceCallback
            }
            return null
        }

    val night: Boolean
        get() {
            val mapRenderer = this.activeRenderer()
            return mapRenderer?.isNightMode ?: false
        }

    val mapToCenter: FloatPoint
        get() {
            // The 120 and 60 calls around the read each post a step-count message of 2 and 1,
            // which the render handler raises to 45 retries. The middle of the renderer's view is
            // unprojected; without a renderer the result is (0, 0).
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

    internal fun getPanningEndQue(): AtomicBoolean {
        return busyFlag
    }

    internal fun isMultiWindowEnter(): AtomicBoolean {
        return multiWindowEnter
    }

    /**
     * Projects a world point through worldToScreen; without a renderer it returns (0, 0).
     */
    override fun katecToScreen(katec: FloatPoint): FloatPoint {
        this.onUpdateRenderer(120)
        val screenPoint = FloatPoint(0f, 0f)
        val mapRenderer = this.activeRenderer()
        if (mapRenderer != null) {
            mapRenderer.worldToScreen(katec.x, katec.y, screenPoint)
        } else {
            FloatPoint(0f, 0f)
        }
        this.onUpdateRenderer(60)
        return screenPoint
    }

    /**
     * With a view, a measured side of 0, as before layout, falls back to the screen size. Without
     * a view the renderer's size is used, or the screen size when there is no renderer.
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
     * Indoor route colors are refreshed on the background dispatcher with the indoor flag true,
     * unlike colorUpdate, which uses the map dispatcher.
     */
    internal fun indoorRouteColorUpdate(type: Int) {
        this.onUpdateRenderer(120)
        val mapRenderer = this.activeRenderer()
        mapRenderer?.let { renderer ->
            val routeRenderer = renderer.routeRenderer
            CoroutineScope(CoroutineDispatchers.CobjDispatchers.cobjBackground)
                .launch(CoroutineName("routeColorUpdate")) {
                    routeRenderer.flagStatusRequestJob(true, type)
                }
        }
        this.onUpdateRenderer(60)
    }

    // A width left out is -1, which keeps the current one.
    internal fun indoorRouteSizeUpdate(mainLine: Float = -1f, mainOutLine: Float = -1f, alterLineWidth: Float = -1f, alterStrokeWidth: Float = -1f) {
        this.onUpdateRenderer(120)
        this.activeRenderer()?.updateZoomRange(
            mainLine, mainOutLine, alterLineWidth, alterStrokeWidth, true
        )
        this.onUpdateRenderer(60)
    }

    /**
     * Sentinels in the camera mean "keep the current value": position components at or below 0,
     * zoom at or below 0, bearing exactly -999 and negative tilt or anchor components. For
     * example, a zoom of 0 keeps zoom.
     */
    override fun moveCamera(cameraUpdate: KNMapCameraUpdate, withUserLocation: Boolean, useNorthHeadingMode: Boolean) {
        // Stops a running animation first, so it cannot move the camera after this jump.
        cameraAnimator.cancel()
        val camera = cameraUpdate.camera
        // 1 when the camera has to be fitted to bounds or a region instead of a plain move
        var stage = 0
        if (camera.bounds != null || camera.region != null) {
            stage = 1
        }
        val viewState = MapCamera()
        val position = FloatPoint(
            if (camera.position.x > 0f) camera.position.x else this.coordinate.x,
            if (camera.position.y > 0f) camera.position.y else this.coordinate.y
        )
        viewState.mapPosition = position
        viewState.mapScale = if (camera.zoom > 0f) camera.zoom else this.zoom
        viewState.yawDegree = if (camera.bearing == -999f) this.bearing else camera.bearing
        viewState.pitch = if (camera.tilt >= 0f) camera.tilt else this.tilt
        val mapViewAnchor = FloatPoint(
            if (camera.anchor.x >= 0f) camera.anchor.x else this.anchor.x,
            if (camera.anchor.y >= 0f) camera.anchor.y else this.anchor.y
        )
        if (camera.bounds != null || camera.region != null) {
            this.userLocation.isFixAngle = useNorthHeadingMode
        }
        this.onUpdateRenderer(480)
        // Arguments go by position: force false, the manager's cameraCallback, and no zoom
        // animation, so activatedCamera queues on the GL thread. A plain move passes the update as
        // target with from 1 (stage xor 1); a fitted one passes no target and from 0.
        moveToCamera(
            viewState,
            false,
            null,
            this.cameraCallback,
            0L,
            withUserLocation,
            booleanArrayOf(false),
            false,
            null,
            false,
            mapViewAnchor,
            if (stage != 0) null else cameraUpdate,
            cameraUpdate.clone(),
            useNorthHeadingMode,
            stage xor 1
        )
        this.onDelayedRenderUpdate(960L)
        // A bounds or region update is then fitted by CameraFitter with no animation, and a later
        // delayed render follows.
        if (camera.bounds == null && camera.region == null) {
            return
        } else {
            CameraFitter(this).fitCameraAnimated(
                cameraUpdate.clone(), 0L, false, withUserLocation, cameraUpdate, true, useNorthHeadingMode
            )
            this.onDelayedRenderUpdate(2880L)
        }
    }

    override fun getScreenRect(region: KNMapCoordinateRegion): RectF {
        val screenRect = RectF()
        val mapRenderer = this.activeRenderer()
        if (mapRenderer != null) {
            // The region's bounds are computed against the current view rect and zoom; no
            // renderer, or no bounds, leaves the rect empty.
            val rect = region.getScreenBound2(this.getViewRect(), this.zoom, this)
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

    override fun isRgArrowVisibleChange(themeId: Int, isRgArrowChange: Boolean) {
        // Only the current theme's id is acted on; changes reported by other themes are ignored.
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

    override val polylines: List<KNMapPolyline>
        get() {
        val mapRenderer = this.activeRenderer()
        return mapRenderer?.getGroundObjectsFor(mapRenderer.polylineMap) ?: emptyList()
    }

    override val segmentPolylines: List<KNMapSegmentPolyline>
        get() {
        val mapRenderer = this.activeRenderer()
        return mapRenderer?.getGroundObjectsFor(mapRenderer.polylineMap) ?: emptyList()
    }

    override val polygons: List<KNMapPolygon>
        get() {
        val mapRenderer = this.activeRenderer()
        return mapRenderer?.getGroundObjectsFor(mapRenderer.polygonMap) ?: emptyList()
    }

    override val markers: List<KNMapMarker>
        get() {
        val mapRenderer = this.activeRenderer()
        return mapRenderer?.getMarkers() ?: emptyList()
    }

    override val routes: List<KNRoute>
        get() {
        val mapRenderer = this.activeRenderer()
        return mapRenderer?.getRoutes() ?: emptyList()
    }

    internal fun initMapView() {
        // The user location learns the map view only when it is a KNMapView; on the surface path
        // it gets null.
        userLocation.mapView = if (mapView is KNMapView) mapView as KNMapView else null
        userLocation.controlManager = this
        parkingLotProperties?.bindReceiver()
        this.resumeRendering()
        this.activeRenderer()?.let {
            val location = userLocation
            it.userLocation = location
            // registers the user location and its destination line with the renderer
            it.userLocationId = location.id
            it.markerMap.put(location.id, location)
            it.objectMap.put(location.id, location)
            location.destLine?.let { destLine ->
                it.destLineId = destLine.innerId
                it.groundObjectMap.put(it.destLineId, destLine)
                it.allGroundObjectMap.put(it.destLineId, destLine)
            }
            // Parking failure, user location hits and animation events from the renderer all lead
            // back to this manager.
            it.failCheckReceiver = parkingLotProperties?.failCheckReceiver
            it.userLocationObserver = userLocationClickObserver
            it.animationListener = this
            it.controlManager = this
        }
        this.onDelayedRenderUpdate(3500L)
    }


    /**
     * Unlike moveCamera, the running animation is not cancelled and no bounds fitting follows; the
     * fitted update is passed as the target, with from 1.
     */
    internal fun moveCameraImpl(fittingUpdate: KNMapCameraUpdate, cameraUpdate: KNMapCameraUpdate, withUserLocation: Boolean, useNorthHeadingMode: Boolean) {
        val viewState = fittingUpdate.camera
        val camera = MapCamera()
        // cameraView
        val point = FloatPoint(if (viewState.position.x > 0) viewState.position.x else this.coordinate.x, if (viewState.position.y > 0) viewState.position.y else this.coordinate.y)
        camera.mapPosition = point

        val scale = viewState.zoom
        camera.mapScale = if (scale > 0) scale else this.zoom

        // -999 은 방위각이 지정되지 않은 값
        val yaw = viewState.bearing
        camera.yawDegree = if (yaw == -999.0f) this.bearing else yaw

        val tilt = viewState.tilt
        camera.pitch = if (tilt >= 0) tilt else this.tilt

        val anchor = FloatPoint(if (viewState.anchor.x >= 0) viewState.anchor.x else this.anchor.x, if (viewState.anchor.y >= 0) viewState.anchor.y else this.anchor.y)

        onUpdateRenderer(120)

        moveToCamera(aCamera = camera,
            force = false,
            callback = null,
            cameraCallback = this.cameraCallback,
            interval = 0L,
            userLocation = withUserLocation,
            isZoomAnimation = false,
            anchor = anchor,
            cameraUpdateTarget = fittingUpdate,
            cameraUpdateStart = cameraUpdate,
            isNorthup = useNorthHeadingMode,
            from = 1)

        this.onDelayedRenderUpdate(2880L)
    }

    /**
     * directMove becomes isZoomAnimation, so a direct move is applied on the calling thread, or in
     * the launched coroutine, instead of being queued on the GL thread.
     */
    internal fun moveCameraLegacy(cameraUpdate: KNMapCameraUpdate,
                                  withUserLocation: Boolean,
                                  onKnMoveCameraListener: OnKNMoveCameraListener?,
                                  moveAnimationPoint: MoveAnimationPoint?,
                                  directMove: Boolean) {
        this.cameraAnimator.cancel()
        val viewState = cameraUpdate.camera
        val bounds = viewState.bounds
        val camera = MapCamera()
        // cameraView
        val point = FloatPoint(if (viewState.position.x > 0) viewState.position.x else this.coordinate.x, if (viewState.position.y > 0) viewState.position.y else this.coordinate.y)
        camera.mapPosition = point

        val scale = viewState.zoom
        camera.mapScale = if (scale > 0) scale else this.zoom

        // -999 은 방위각이 지정되지 않은 값
        val yaw = viewState.bearing
        camera.yawDegree = if (yaw == -999.0f) this.bearing else yaw

        val tilt = viewState.tilt
        camera.pitch = if (tilt >= 0) tilt else this.tilt

        val anchor = FloatPoint(if (viewState.anchor.x >= 0) viewState.anchor.x else this.anchor.x, if (viewState.anchor.y >= 0) viewState.anchor.y else this.anchor.y)

        moveToCamera(aCamera = camera,
            force = false,
            callback = null,
            cameraCallback = onKnMoveCameraListener,
            interval = 0L,
            userLocation = withUserLocation,
            animationPoint = moveAnimationPoint,
            isZoomAnimation = directMove,
            anchor = anchor,
            cameraUpdateTarget = null)
    }

    /**
     * Off the main and GL threads, including the sync camera thread, activatedCamera runs at once.
     * From main or a GL thread it is launched on the map camera dispatcher, so the caller does not
     * block and the stored fields change asynchronously.
     */
    internal fun moveToCamera(aCamera: MapCamera, force: Boolean = false,
                              callback: OnKNMoveCameraListener?,
                              cameraCallback: OnKNMoveCameraListener?,
                              interval: Long = 0L, userLocation: Boolean = false,
                              isCamState: BooleanArray = booleanArrayOf(false),
                              isTrackingFixedUserPos: Boolean = false,
                              animationPoint: MoveAnimationPoint? = null,
                              isZoomAnimation: Boolean, anchor: FloatPoint,
                              cameraUpdateTarget: KNMapCameraUpdate? = null,
                              cameraUpdateStart: KNMapCameraUpdate? = null,
                              isNorthup: Boolean = false,
                              from: Int = 0) {
        // main 또는 GL 스레드가 아니면 바로 적용
        if (Thread.currentThread().name != "main" && !Thread.currentThread().name.contains("GLThread")) {
            this.activatedCamera(aCamera, force, callback, cameraCallback, interval, userLocation, isCamState,
                isTrackingFixedUserPos, isZoomAnimation, anchor, cameraUpdateTarget, isNorthup, from)
            return
        }
        CoroutineScope(CoroutineDispatchers.MapDispatchers.mapCameraHandler).launch(CoroutineName("moveCamera_$force")) {
            this@KNMapControlManager.activatedCamera(aCamera, force, callback, cameraCallback, interval, userLocation,
                isCamState, isTrackingFixedUserPos, isZoomAnimation, anchor, cameraUpdateTarget, isNorthup, from)
        }
    }

    override fun onAnimStop() {
        this.cameraAnimator.cancel()
    }

    fun onAvailableRenderer(): Boolean {
        val renderer = this.activeRenderer()
        if (renderer != null) {
            // True only when a renderer exists and is not waiting to redraw.
            return !renderer.needsRedraw.get()
        }
        return false
    }

    override fun onCancel(cameraUpdate: KNMapCameraUpdate?) {
        val mapView = this.knMapView
        // Only a KNMapView or the surface path reports; a view of another KNBaseMapView type is
        // ignored.
        if (mapView !is KNMapView && mapView != null) {
            return
        }

        this.activeRenderer()?.let {
            // The cancel is reported on the main thread, and only when the renderer has
            // stopRequested set.
            if (it.stopRequested?.get() == true) {
                Handler(Looper.getMainLooper()).post {
                    this@KNMapControlManager.notifyCameraAnimationCanceled(this@KNMapControlManager, cameraUpdate)
                }
            }
        }
    }

    override fun onDelayedRenderUpdate(delayTime: Long) {
        val main = Handler(Looper.getMainLooper())
        // Every delayed update ends up as onUpdateRenderer(960) on the main thread, whatever the
        // delay.
        main.postDelayed({
                this@KNMapControlManager.requestSlowRender(this@KNMapControlManager)
            }, delayTime)
    }

    fun onDestroy() {
        // Order matters: animation and timers stop before the renderer is reset, and the render
        // handler is destroyed last, inside the reset block. Any exception ends the teardown
        // silently and leaves the remaining steps undone.
        try {
            this.cameraAnimator.cancel()
            this.cameraAnimator.targetCameraUpdate = null
            this.cameraAnimator.startCameraUpdate = null
            this.cameraAnimator.smoothMove = false
            this.cameraAnimator.release()

            this.parkingLotProperties?.destroyInstance()

            tag = ""

            KNSDK.knStylePublisher?.run {
                this.controlManagers.remove(this@KNMapControlManager.hashCode())
            }

            this.activeRenderer()?.let {
                it.rendering?.set(true)
            }
            val mapView = this.knMapView
            if (mapView == null) {
                this.surfaceManager?.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
            } else {
                mapView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
            }
            this.knMapView?.setPreserveEGLContextOnPause(false)

            this.comparableRouteLink?.clear()

            // Once syncCameraHandler is null, onMoveUpdate does nothing, so late animator progress
            // is dropped.
            this.syncCameraHandler?.removeMessages(0)
            this.syncCameraHandler?.removeMessages(1)
            this.syncCameraHandler?.removeMessages(2)
            this.syncCameraHandler = null
            this.syncCameraThread?.quitSafely()
            this.syncCameraThread = null
            this.kpiSender?.enabled = false
            this.kpiSender?.timer?.purge()
            this.kpiSender?.timer?.cancel()
            this.kpiSender?.timerTask?.cancel()

            if (this.knMapView == null) {
                this.onUpdateRenderer(120)
                this.activeRenderer()?.reset {
                    this.surfaceManager?.let { manager ->
                        // 렌더 스레드를 멈추고 정지 또는 종료될 때까지 대기
                        val renderThread = manager.renderThread!!
                        val threadManager = EglSurfaceRenderer.glLock
                        synchronized(threadManager) {
                            // Clearing hasSurface and notifying tells the render thread to give up
                            // its surface; the loop waits on the same lock until the thread
                            // reports paused or exited. An interrupt is recorded again and the
                            // wait goes on.
                            renderThread.hasSurface = false
                            (threadManager as java.lang.Object).notifyAll()
                            while (!renderThread.paused && !renderThread.exited) {
                                try {
                                    (EglSurfaceRenderer.glLock as java.lang.Object).wait()
                                } catch (e: InterruptedException) {
                                    Thread.currentThread().interrupt()
                                }
                            }
                        }
                    }
                    // After renderUpdateHandlerDestroy, onUpdateRenderer only updates its fields
                    // and posts nothing.
                    this.surfaceManager?.renderer = null
                    this.renderUpdateHandlerDestroy()
                }
                this.onUpdateRenderer(60)
            } else {
                this.onUpdateRenderer(120)
                this.activeRenderer()?.reset {
                    this.knMapView?.renderDestroy()
                    this.renderUpdateHandlerDestroy()
                }
                this.onUpdateRenderer(60)
            }
        } catch (exception: Exception) {
        }
    }

    internal fun onDisplayTypeImpl(displayType: KNDisplayType) {
        this.renderInChangeStyleImpl(displayType)
    }

    internal fun onLanguageType(langType: KNLanguageType) {
        // The renderer state is reset first, before any language check.
        this.activeRenderer()?.let { it.resetState(null) }

        val resetListener: (KNError?) -> Unit = { error: KNError? ->
            if (error == null) {
                this@KNMapControlManager.renderInChangeStyle(this@KNMapControlManager.displayType)
            }
        }

        // When the language is unchanged, the listener runs at once with error(); otherwise the
        // language is stored and the three mesh caches are cleared.
        if (MapSettings.language == langType) {
            resetListener(error())
            return
        }
        if (MapSettings.language != langType) {
            MapSettings.language = langType
        }

        val dataSource = MapCacheService.dataSource
        dataSource.meshCachesD?.clear()
        dataSource.meshCachesB?.clear()
        dataSource.meshCachesF?.clear()
        MapCacheService.iconCallback?.removeErrorListener(resetListener)
    }

    override fun onMoveFinish(cameraUpdate: KNMapCameraUpdate?) {
        val mapView = this.knMapView
        if (mapView !is KNMapView && mapView != null) {
            return
        }

        Handler(Looper.getMainLooper()).post {
            this@KNMapControlManager.notifyCameraAnimationEnded(this@KNMapControlManager, cameraUpdate)
        }
    }

    /**
     * finishMove becomes the message's what: 0 carries the camera and target as a Pair, 1 the
     * target for onMoveFinish, 2 triggers the animator's finish listener; other values match no
     * branch.
     */
    override fun onMoveUpdate(cameraUpdateTarget: KNMapCameraUpdate?, syncCamera: MapCamera?, finishMove: Int) {
        this.syncCameraHandler?.let { handler ->
            val content: Any? = if (finishMove == 0) {
                Pair(syncCamera, cameraUpdateTarget)
            } else {
                cameraUpdateTarget
            }

            handler.sendMessage(Message.obtain(handler, finishMove, content))
        }
    }

    /**
     * Marks the manager paused, so route requests queue. With isBackUp the renderer state is reset
     * with the color, and later style resets pass this flag to renderer.reset.
     */
    fun onPause(isBackUp: Boolean, color: String?) {
        this.onPauseState = true
        this.backUpdata = isBackUp

        if (isBackUp) {
            this.activeRenderer()?.resetState(color)
        }
    }

    /**
     * Does nothing without a renderer, so queued routes stay queued. Otherwise the renderer
     * resumes at the point and the queue is replayed.
     */
    fun onResume(point: FloatPoint) {
        this.activeRenderer()?.let {
            it.onResume(point)
            this@KNMapControlManager.stackWriteOut()
            this@KNMapControlManager.onPauseState = false
        }
    }

    /**
     * Non-positive sizes, or no renderer, leave both the renderer and the stored size unchanged.
     */
    fun onUpdateMapSize(width: Int, height: Int) {
        if (width > 0 && height > 0 && this.activeRenderer() != null) {
            this.activeRenderer()?.let {
                it.viewWidth = width.toFloat()
                it.viewHeight = height.toFloat()
            }

            this.viewWidth = width.toFloat()
            this.viewHeight = height.toFloat()
        }
    }


    /**
     * Low-end devices double the delay. Below 60 the message is delayed by that time; from 60 up
     * it is sent at once with scaledDelay / 60 as a step count. For example, 120 on a low-end
     * device becomes 240 and obj 4, and the handler still uses 45 retries.
     */
    override fun onUpdateRenderer(delay: Int) {
        val scaledDelay = if (localDipUtils.isLowEndDevice) delay * 2 else delay
        renderDelay = scaledDelay
        if (delay < 60) {
            renderUpdateHandler?.sendEmptyMessageDelayed(0, scaledDelay.toLong())
        } else {
            // Longer delays are handed to the handler as a step count instead of a delay.
            renderUpdateHandler?.let { it.sendMessageDelayed(Message.obtain(it, 0, scaledDelay / 60), 0L) }
        }
        renderRequested = false
    }

    /**
     * aRadian is added to the current pitch as it is, and the move keeps the current position,
     * scale and yaw.
     */
    internal fun pitchToRadianInPos(aRadian: Float, isAnimated: Boolean) {
        moveToCamera(
            currentCamera.mapPosition.x,
            currentCamera.mapPosition.y,
            currentCamera.mapScale,
            currentCamera.yawDegree,
            currentCamera.pitch + aRadian,
            isAnimated,
            useNorthHeadingMode = false
        )
    }

    fun postDelayed(runnable: Runnable, delay: Long) {
        mainHandler.postDelayed(runnable, delay)
    }

    fun printGraph() {
        // Graph bitmaps are written as PNG at quality 100 into a SnapShot directory; the first is
        // named memory and all others fps, each followed by the current time in milliseconds.
        val dir = File(KNGetZipDir() + File.separator + "SnapShot")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        if (activeRenderer() != null) {
            AbstractMapRenderer.graphBitmaps()?.forEachIndexed { index, bitmap ->
                val name = if (index == 0) "memory" else "fps"
                val path = File(dir.toString() + File.separator + name + "_" + System.currentTimeMillis() + ".png").toString()
                FileOutputStream(path, false).use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }
            }
        }
    }

    internal fun printLog(log: String, isAppend: Boolean, view: LogView?) {
        CoroutineScope(CoroutineDispatchers.shared.dispatcher()).launch(CoroutineName("printLog")) {
            // logText is rewritten on the shared dispatcher, so a read right after the call may
            // still see the old text.
            logText = if (isAppend) logText + log else log
        }
    }

    fun removeAllCanvasItem() {
        val tmpRenderer = activeRenderer()
        if (tmpRenderer != null) {
            synchronized(tmpRenderer.carCanvases) {
                // Every canvas loses its render update command before the map is cleared.
                tmpRenderer.carCanvases.forEach { (_, canvas) ->
                    canvas.renderUpdateCommand = null
                }
                tmpRenderer.carCanvases.clear()
            }
        }
        onUpdateRenderer(240)
    }

    fun removeCanvasItem(item: KNCarCanvas) {
        val tmpRenderer = activeRenderer()
        if (tmpRenderer != null) {
            synchronized(tmpRenderer.carCanvases) {
                tmpRenderer.carCanvases[item.hashCode()]?.renderUpdateCommand = null
                tmpRenderer.carCanvases.remove(item.hashCode())
            }
        }
        onUpdateRenderer(240)
    }

    override fun removeCircle(circle: KNMapCircle) {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.removeObject(circle, tmpRenderer.circleMap)
    }

    override fun removeCirclesAll() {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.clearObjects(tmpRenderer.circleMap)
    }

    override fun removeIndoorRoutesAll() {
        // Holds the manager's lock and blocks the calling thread until the renderer has removed
        // the indoor routes.
        synchronized(this) {
            val tmpRenderer = activeRenderer() ?: return
            runBlocking { tmpRenderer.removeIndoorRoutes() }
        }
    }

    override fun removeMarker(marker: KNMapMarker) {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.removeMarker(marker)
    }

    override fun removeMarkersAll() {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.removeMarkersAll()
    }

    override fun removePolygon(polygon: KNMapPolygon) {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.removeObject(polygon, tmpRenderer.polygonMap)
    }

    override fun removePolygonsAll() {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.clearObjects(tmpRenderer.polygonMap)
    }

    override fun removePolyline(polyline: KNMapPolyline) {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.removeObject(polyline, tmpRenderer.polylineMap)
    }

    override fun removePolylinesAll() {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.clearObjects(tmpRenderer.polylineMap)
    }

    override fun removeRoutesAll() {
        // Same locking and blocking as removeIndoorRoutesAll; comparableRouteLink is cleared even
        // without a renderer.
        synchronized(this) {
            activeRenderer()?.let { tmpRenderer ->
                runBlocking { tmpRenderer.removeRoutes() }
            }
            comparableRouteLink?.clear()
        }
    }

    override fun removeSegmentPolyline(segmentPolyline: KNMapSegmentPolyline) {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.removeObject(segmentPolyline, tmpRenderer.polylineMap)
    }

    override fun removeSegmentPolylinesAll() {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.clearObjects(tmpRenderer.polylineMap)
    }

    internal fun renderInChangeStyle(displayType: KNDisplayType) {
        val renderer = activeRenderer() ?: return
        val engine = KNSDK.mapManager?.mapEngine ?: return
        // The color filters follow the renderer's current displayType, read before the new one is
        // set, while renderInChangeStyleImpl picks them from the argument. For example, a renderer
        // in SEARCH asked for DRIVE gets the guide and search filters here but the route and
        // traffic filters in the Impl version.
        val styles = when (this@KNMapControlManager.displayType) {
            KNDisplayType.KNDisplayType_SEARCH -> {
                ManagerHolder.guideManager!! to ManagerHolder.searchManager
            }
            else -> {
                ManagerHolder.routeManager!! to ManagerHolder.trafficManager
            }
        }
        renderer.colorFilter = styles.first
        renderer.subColorFilter = styles.second
        renderer.displayType = displayType
        // When the style query answers, the renderer resets unless the manager is paused, passing
        // backUpdata from onPause.
        val completion: (KNError?) -> Unit = {
            if (!onPauseState) renderer.reset(backUpdata, FloatPoint(-1f, -1f))
        }
        EngineBridge.styleListener?.request(QueryResetCallback(completion))
    }

    internal fun renderInChangeStyleImpl(displayType: KNDisplayType) {
        val renderer = activeRenderer() ?: return
        val engine = KNSDK.mapManager?.mapEngine ?: return
        val tmpDisplayType = when (displayType) {
            KNDisplayType.KNDisplayType_SEARCH -> {
                ManagerHolder.guideManager!! to ManagerHolder.searchManager
            }
            else -> {
                ManagerHolder.routeManager!! to ManagerHolder.trafficManager
            }
        }
        renderer.colorFilter = tmpDisplayType.first
        renderer.subColorFilter = tmpDisplayType.second
        renderer.displayType = displayType
        val completion: (KNError?) -> Unit = {
            if (!onPauseState) renderer.reset(backUpdata, FloatPoint(-1f, -1f))
        }
        EngineBridge.styleListener?.request(QueryResetCallback(completion))
    }

    /**
     * Rotates the camera position around the world point under the pivot. For example, with
     * aDegree 90, cos 0 and sin 1 turn an offset of (10, 0) from the pivot into (0, -10). The
     * result is written into the shared camera before the move, with yaw raised by aDegree.
     */
    internal fun rotateToCamera(screenSpacePivotX: Float, screenSpacePivotY: Float, aDegree: Float, isAnimated: Boolean) {
        val tmpCamera = currentCamera
        val pivot = FloatPoint()
        activeRenderer()?.let { AbstractMapRenderer.screenToWorld(it, screenSpacePivotX, screenSpacePivotY, pivot, false) }

        val yaw = Math.toRadians(aDegree.toDouble()).toFloat()
        var mapPos = tmpCamera.mapPosition

        var dxy = mapPos - pivot

        val cs = cos(yaw)
        val sn = sin(yaw)

        // Rotate the camera position around the pivot.
        dxy = FloatPoint(
            dxy.x * cs + dxy.y * sn,
            dxy.y * cs - dxy.x * sn
        )
        mapPos = dxy + pivot

        tmpCamera.mapPosition = mapPos

        moveToCamera(
            tmpCamera.mapPosition.x,
            tmpCamera.mapPosition.y,
            currentCamera.mapScale,
            currentCamera.yawDegree + aDegree,
            currentCamera.pitch,
            isAnimated,
            useNorthHeadingMode = false
        )
    }

    /**
     * Main or alternative widths are sent alone; -1 leaves the other pair as it is.
     */
    override fun routeSizeUpdate(themeId: Int, isMain: Boolean) {
        if (routeTheme.id == themeId) {
            if (isMain) {
                activeRenderer()?.let {
                    it.updateZoomRange(routeTheme.lineWidth, routeTheme.strokeWidth, -1f, -1f, false)
                }
            } else {
                activeRenderer()?.let {
                    it.updateZoomRange(
                        -1f,
                        -1f,
                        routeTheme.alterRouteInfo.lineWidth,
                        routeTheme.alterRouteInfo.strokeWidth,
                        false
                    )
                }
            }
        }
    }


    /**
     * Only with a renderer: sets loading, switches to dirty rendering and stores the color without
     * '#' as label, so "#FF0000" becomes "FF0000". Exceptions are swallowed.
     */
    fun setForcePauseView(color: String?, isDirty: Boolean) {

        if (activeRenderer() != null) {
            onUpdateRenderer(960)

            try {
                activeRenderer()?.loading?.set(true)

                if (mapView != null) {
                    mapView?.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
                } else {
                    surfaceManager?.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
                }

                activeRenderer()?.label = color?.let { if (it.contains("#")) it.replace("#", "") else it }

                onUpdateRenderer(480)

            } catch (ex: Exception) {

            }
        }
    }

    /**
     * isDirty false switches to continuous rendering and requests a frame; true keeps the mode and
     * only asks for another update. Both paths clear the label and the loading flag.
     */
    fun setForceResumeView(isDirty: Boolean) {
        if (activeRenderer() != null) {
            try {

                onUpdateRenderer(960)

                if (isDirty == false) {
                    if (mapView != null) {
                        mapView?.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
                        mapView?.requestRender()
                    } else {
                        surfaceManager?.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY)
                        surfaceManager?.requestRender()
                    }

                } else {
                    onUpdateRenderer(960)
                }

                activeRenderer()?.label = null
                activeRenderer()?.loading?.set(false)
                onUpdateRenderer(480)

            } catch (ex: Exception) {

            }
        }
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
        if(if (mapView != null) (onPauseState && mapView !is KNMiniMapView) else onPauseState) {
            // A null list is dropped while paused.
            if (knRoute != null) {
                eventQueue.add(WorkPool(257, knRoute, true))
            }
        } else {
            val renderer = activeRenderer()
            if (renderer != null && knRoute != null) {
                renderer.requestRouteDisplay(knRoute, null, true)
            }
        }
    }

    /**
     * Works on the shared camera in place. The scale is divided by scaleFactor, and the position
     * moves by (scaleFactor - 1) times its offset to the focus. For example, position (100, 100),
     * focus (110, 100) and factor 2 halve the scale and give position (110, 100).
     */
    internal fun setCameraForScale(focusX: Float, focusY: Float, scaleFactor: Float, isAnimated: Boolean = false) {

        val currentCamera = currentCamera
        /** Scale **/
        val focus = FloatPoint()

        activeRenderer()?.let {
            it.screenToWorld(focusX, focusY, focus)
        }

        val fv = focus - currentCamera.mapPosition

        val newFocusX = (scaleFactor - 1) * fv.x
        val newFocusY = (scaleFactor - 1) * fv.y

        currentCamera.mapScale /= scaleFactor

        /** Translate **/
        currentCamera.mapPosition = currentCamera.mapPosition + FloatPoint(newFocusX * 1, newFocusY * 1)

        onUpdateRenderer(120)

        moveToCamera(this.currentCamera, isAnimated, null, null, isZoomAnimation = false, anchor = anchor)
        onDelayedRenderUpdate(240)
    }

    internal fun setCameraOnDown() {
        // Must run when a drag starts, since the MotionEvent version of setCameraForScroll
        // measures from this snapshot.
        cameraOnStartMotion.copyFrom(this.camera)
    }

    internal fun setCameraForScroll(e1: MotionEvent?, e2: MotionEvent) {

        val focus = FloatPoint(0F, 0F)

        activeRenderer()?.let {

            it.screenToWorld(e1?.x ?: 0f, e1?.y ?: 0f, focus, true)

            val focus1 = FloatPoint(focus.x, focus.y)

            it.screenToWorld(e2.x, e2.y, focus, true)

            val mapPosition = FloatPoint(focus.x - focus1.x, focus.y - focus1.y)

            // The position is recomputed from the snapshot, not added to the current one, so each
            // event sets the total drag since the down event. A missing e1 is taken as screen (0,
            // 0).
            currentCamera.mapPosition.x = cameraOnStartMotion.mapPosition.x - mapPosition.x
            currentCamera.mapPosition.y = cameraOnStartMotion.mapPosition.y - mapPosition.y

            onUpdateRenderer(120)

            moveToCamera(currentCamera, false, null, null, isZoomAnimation = false, anchor = anchor)
            onDelayedRenderUpdate(240)
        }
    }

    /**
     * Inside the view the point is unprojected directly. Outside, each out-of-range axis is built
     * from whole view spans plus the remainder inside the view.
     */
    override fun screenToKatec(screen: FloatPoint) : FloatPoint {

        val point = FloatPoint(0F, 0F)

        onUpdateRenderer(120)

        activeRenderer()?.let {

            if(0F <= screen.x && screen.x <= it.viewWidth && 0F <= screen.y && screen.y <= it.viewHeight) {

                it.unproject2(screen.x, screen.y, point)

            } else {
                // Outside the view: unproject the remainder within the view and add whole view-sized spans.
                val tmpP1 = FloatPoint(0F, 0F)
                val tmpP2 = FloatPoint(0F, 0F)

                if(screen.x < 0F) {

                    // For a view 1000 wide where screen x maps straight to world x, x = -1500
                    // gives spans -1 and remainder 500, and 0 + 0 - 500 + 1000 * -1 = -1500.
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

                if(it.viewWidth < screen.x) {

                    // With the same view, x = 2500 gives spans 2 and remainder 500, and 0 + 500 -
                    // 0 + 1000 * 2 = 2500.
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
            // The renderer's anchor is clamped to [0.1, 0.9], but anchor keeps the raw value. For
            // example, 1.2 gives renderer 0.9 and anchor.x 1.2.
            val x = min(max(anchorX, 0.1f), 0.9f)
            // glReady is set only when the clamped value changes, so repeated calls with the same
            // input do not flag the renderer again.
            if(it.anchorX != x) {
                it.anchorX = x
                it.glReady.set(true)
            }
        }

        // anchor is lateinit, so setAnchor must have been called before this, or the access
        // throws.
        anchor.x = anchorX

        onUpdateRenderer(120)
    }

    fun setAnchorY(anchorY: Float) {
        onUpdateRenderer(120)

        activeRenderer()?.let {
            // Same clamping as setAnchorX: the renderer gets [0.1, 0.9] and anchor.y keeps the
            // unclamped input.
            val y = min(max(anchorY, 0.1f), 0.9f)
            if(it.anchorY != y) {
                it.anchorY = y
                it.glReady.set(true)
            }
        }

        anchor.y = anchorY

        onUpdateRenderer(120)
    }


    /**
     * Writes isNight into the renderer's isCameraLocked between two update requests.
     */
    internal fun setNightImpl(isNight: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.isCameraLocked = isNight
        onUpdateRenderer(120)
    }

    fun setNight(isNight: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.isCameraLocked = isNight
        onUpdateRenderer(60)
        // mapTheme becomes a dummy preset of the same displayType, so the setter only clears its
        // flag and the style is not touched. mapTheme must already be a KNMapThemePreset for the
        // cast.
        mapTheme = KNMapThemePreset(isNight, (mapTheme as KNMapThemePreset).displayType).apply { isDummy = true }

    }

    fun setTestGpsLocation(isON: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()
        onUpdateRenderer(60)
    }

    fun setTestLandCombineType(isCombineLoad: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.landCombineTest = isCombineLoad
        onUpdateRenderer(60)
    }

    internal fun setPerspectiveScale(scale: Float, isFixFOVY: Boolean) {
        activeRenderer()?.glReady?.set(true)
    }

    fun setOnOffBuilding(isOn: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.buildingLayerEnabled = isOn
        onUpdateRenderer(120)
    }

    fun setTraffic(isOn: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.isDrawTrafficLayer = isOn
        onUpdateRenderer(60)
    }

    fun setOnOffPoi(isOn: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.debugEnabled = isOn
        onUpdateRenderer(120)
    }

    fun setOnOffRoute(isOn: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.routeRepository?.routeReady = isOn
        if (!routeTheme.isDummy) {
            routeTheme.isVisibleRoute = isOn
        }
        onUpdateRenderer(120)
    }

    fun setOnOffRouteArrow(isOn: Boolean) {
        onUpdateRenderer(480)
        activeRenderer()?.routeRepository?.arrowReady = isOn
        if (!routeTheme.isDummy) {
            routeTheme.isVisibleRGArrow = isOn
        }
        onUpdateRenderer(120)
    }

    fun setScreenMask(color: Int, repeatTime: Long, isShow: Boolean) {
        activeRenderer()?.let { r ->
            val cb = r.clampBox
            if (cb.listener == null) {
                cb.listener = activeRenderer()?.renderUpdateCommand
            }
            if (cb.visible != isShow) cb.visible = isShow
            // Color channels as 0..1 fractions: red, green, blue, alpha
            cb.ratios = floatArrayOf(
                Color.red(color) / 255.0f,
                Color.green(color) / 255.0f,
                Color.blue(color) / 255.0f,
                Color.alpha(color) / 255.0f
            )
            // A positive minScale is replaced by repeatTime / 10 in both scale fields, so 500
            // gives 50; otherwise both become -1. The color goes in as fractions: 0x80FF0000 gives
            // 1, 0, 0 and about 0.502.
            val interval = if (cb.minScale <= 0f) -1f else (repeatTime.toFloat() / 10f)
            cb.minScale = interval
            cb.maxScale = interval
            cb.listener?.onUpdateRenderer(160)
        }
    }

    fun setOnKNMapOverlayObjectClickListener(onOverlayObjectClickListener: OnKNMapOverlayObjectClickListener) {
        onUpdateRenderer(120)
        activeRenderer()?.objectClickListener = onOverlayObjectClickListener
        onUpdateRenderer(120)
    }

    override fun setRoute(route: KNRoute) {
        setRoutes(arrayListOf(route))
    }

    /**
     * While paused and not a mini map, the routes wait in eventQueue as WorkPool type 1 with obj
     * false until stackWriteOut; otherwise a copy of the list goes to the renderer.
     */
    override fun setRoutes(routes: List<KNRoute>) {
        // While paused the routes are queued, unless the map view is a mini map view
        if (mapView?.let { onPauseState && it !is KNMiniMapView } ?: onPauseState) {
            eventQueue.add(WorkPool(1, routes, false))
            return
        }
        activeRenderer()?.setRoutes(routes.toList())
    }


    /**
     * For example, setZoomRange(0, 300) on (0.16, 5000) gives (0.16, 300) and turns compassEnabled
     * on, and setZoomRange(0.05, 20000) gives (0.16, 9999). setZoomRange(0, 0) keeps the range and
     * turns compassEnabled off, returning applyCameraUpdate to clampZoom.
     */
    override fun setZoomRange(min: Float, max: Float) {
        // 0 이하이면 기존 값을 유지합니다.
        val hasMin = min > 0f
        val hasMax = max > 0f
        val requested = Pair(if (hasMin) min else zoomRange.first, if (hasMax) max else zoomRange.second)
        zoomRange = Pair(Math.max(0.16f, requested.first), Math.min(9999f, requested.second))
        compassEnabled = hasMin || hasMax
    }

    fun showDebugOverlayView() {
        activeRenderer()?.debugOverlayShown?.set(true)
    }

    /**
     * 스냅 썸네일
     */
    fun snapView(knMiniMapImageLoadListener: KNMiniMapImageLoadListener) {
        onUpdateRenderer(960)
        activeRenderer()?.pinned?.set(true)
        activeRenderer()?.miniMapImageLoadListener = knMiniMapImageLoadListener
        onUpdateRenderer(480)
    }

    /**
     * 스택화된 실시간 이벤트 큐를 일괄 write out 처리합니다.
     */
    internal fun stackWriteOut() {
        // onPauseState is cleared first, so the replayed calls reach the renderer instead of
        // queueing again. Entries go in order: obj false to setRoutes, anything else to
        // setIndoorRoutes, and type 2 entries are dropped.
        onPauseState = false
        while (!eventQueue.isEmpty()) {
            val evt = eventQueue.poll()
            if (evt != null && evt.type != 2) {
                if ((evt.obj as? Boolean) == false) {
                    setRoutes(evt.bodyObj)
                    continue
                }
                setIndoorRoutes(evt.bodyObj)
            }
        }
    }

    /**
     * KPI 측정 시작
     */
    fun startKpiLogging(
        mapViewId: String,
        startLogging: Boolean,
        loggingInterval: Long,
        aTransId: String,
        aStartName: String,
        aGoalName: String
    ) {
        // Needs a renderer. The sender is created once, and later calls reuse it with its first
        // interval. The first start for a sender name records data usage, battery, CPU, memory and
        // temperature; later starts only update the trip fields.
        renderer ?: return
        if (kpiSender == null) {
            kpiSender = KpiSender(mapViewId, startLogging, loggingInterval)
        }
        val sender = kpiSender ?: return
        if (sender.enabled) {
            run {
                val key = sender.senderName
                val snapshots = KpiMonitor.kpiDtos
                val snapshot = if (snapshots.containsKey(key)) snapshots[key] else KpiMonitor.KpiDTO()
                if (snapshot != null) {
                    snapshot.transId = aTransId
                    snapshot.startDate = Calendar.getInstance(Locale.getDefault())
                    snapshot.startName = aStartName
                    snapshot.goalName = aGoalName
                    if (!snapshots.containsKey(key)) {
                        snapshot.dataUsage = PacketStats.getTotalBytes()
                        // 배터리 잔량 (정보가 없으면 100/100)
                        val intent = KNSDK.appContext
                            .registerReceiver(null, IntentFilter("android.intent.action.BATTERY_CHANGED"))
                        // level / scale of the sticky battery intent. With no intent both default
                        // to 100, giving 1.0; a level of 50 out of 100 gives 0.5.
                        snapshot.batteryPct = (intent?.getIntExtra("level", -1) ?: 100).toFloat() /
                            (intent?.getIntExtra("scale", -1) ?: 100)
                        snapshot.deviceCpuAvg = KpiMonitor.sampleCpu(snapshot)
                        snapshot.memUsage = KpiMonitor.sampleMemory(snapshot)
                        snapshot.deviceTempAvg = KpiMonitor.sampleTemperature(snapshot)
                        snapshots[key] = snapshot
                    }
                }
            }
            // The timer task is scheduled whenever logging is on.
            sender.timer?.schedule(sender.timerTask, sender.period)
        }
    }

    fun storeKpiLog() {
        val renderer = renderer ?: return
        val sender = kpiSender ?: return
        val frameStatistics = renderer.frameStatistics
        if (sender.enabled) {
            val key = sender.senderName
            // Zero or negative fps is saved as 0; the snapshot is written on the I/O dispatcher.
            val fps = if (frameStatistics.fps <= 0f) 0f else frameStatistics.fps
            val frameTime = frameStatistics.frameTime
            CoroutineScope(CoroutineDispatchers.shared.io()).launch(CoroutineName("writeLogFile")) {
                SnapshotSaver(key, fps, frameTime.toFloat(), frameStatistics).save()
            }.start()
        }
    }

    /**
     * 좌표 제한 없으므로 무조건 루프 탐색
     */
    fun targetToRouteDistance(targetX: Float, targetY: Float, knroute: KNRoute): FloatPoint {
        // Returns the first segment projection that reports result 1, walking from the start of
        // the route, not the nearest one. With no shape, or no such segment, it returns (0, 0).
        val poly = PointProjector()

        val closestPoint = FloatPoint(0f, 0f)

        val pts = knroute.shape?.polyline?.points ?: return closestPoint

        pts.forEachIndexed { index, start ->
            if (index + 1 < pts.size) {
                val end = pts[index + 1]
                poly.project(targetX, targetY, start.x, start.y, end.x, end.y)
                if (poly.result == 1) {
                    return FloatPoint(poly.projectedPoint.x.toFloat(), poly.projectedPoint.y.toFloat())
                }
            } else {
                val closePt = index.dec()
                if (closePt > 0) {
                    with(pts[closePt]) { poly.project(targetX, targetY, this.x, this.y, start.x, start.y) }
                    if (poly.result == 1) {
                        return FloatPoint(poly.projectedPoint.x.toFloat(), poly.projectedPoint.y.toFloat())
                    }
                }
            }
        }
        return closestPoint
    }

    /**
     * Does nothing without a map engine. The level range comes from the map data, or is (0.16,
     * 2000) when there are no levels or no data.
     */
    fun clampZoom(camera: MapCamera) {
        val manager = KNSDK.mapManager
        if (manager != null && manager.mapEngine != null) {
            val zoomRange: Pair<Float, Float>
            val mapData = MapSettings.mapData
            if (mapData != null && !mapData.hasLevels()) {
                zoomRange = Pair(0.16f, 2000.0f)
            } else {
                val data = MapSettings.mapData
                zoomRange = if (data != null) {
                    Pair(data.levels[data.levelCount - 1].minScale, data.levels[0].maxScale)
                } else {
                    Pair(0.16f, 2000.0f)
                }
            }

            // A normal view with margins clamps to the level range, so 0.05 becomes 0.16 and 3000
            // becomes 2000. A mini map, or a view without margins, keeps the level minimum but
            // caps at 9999 for mini maps and 5000 otherwise.
            if (mapView !is KNMiniMapView && !localDipUtils.marginDisabled) {
                camera.scale = Math.min(
                    zoomRange.second,
                    Math.max(zoomRange.first, Math.max(0.16f, camera.scale))
                )
                return
            }
            camera.scale = Math.min(
                if (maxDistance == 5000f && mapView is KNMiniMapView) 9999f else maxDistance,
                Math.max(zoomRange.first, Math.max(0.16f, camera.scale))
            )
        }
    }

    /** Keeps the bearing within 0 up to 360 degrees, so -90 becomes 270. */
    private fun normalizeCamera(camera: MapCamera) {
        camera.yawDegree = ((camera.yawDegree % 360f) + 360f) % 360f
    }

    /** The anchor, as a fraction of the view, is kept only within 0..1 on each axis. */
    private fun applyFocus(camera: MapCamera, anchor: FloatPoint) {
        if (anchor.x in 0f..1f) this.anchor.x = anchor.x
        if (anchor.y in 0f..1f) this.anchor.y = anchor.y
    }

    /**
     * Camera 셋팅 및 갱신 요청 로직
     */
    fun applyCameraUpdate(
        camera: MapCamera,
        coordinate: FloatPoint,
        renderer: AbstractMapRenderer,
        animate: Boolean,
        followMode: Boolean,
        resetRotation: Boolean,
        duration: Long,
        interval: BooleanArray?,
        listener: OnKNMoveCameraListener?,
        forInside: OnKNMoveCameraListener?,
        usePanningGestureOnZoom: Boolean,
        useTilt: Boolean,
        render: KNMapCameraUpdate?,
        targetedPoi: Int,
    ) {
        // Runs under the camera lock: copy, post to LiveData, wrap the yaw, clamp the zoom, clamp
        // pitch and take the anchor; then the renderer computes the viewport and applies the
        // camera. Parameters arrive by position from activatedCamera, and coordinate is the
        // anchor.
        synchronized(this.camera) {
            this.camera.copyFrom(camera)
            changeMapCamera(this.camera)
            normalizeCamera(this.camera)
            if (compassEnabled) clampCameraZoom(this.camera) else clampZoom(this.camera)
            // Pitch is kept within 0..50, so 65 becomes 50 and -5 becomes 0.
            this.camera.pitch = Math.min(50f, Math.max(0f, this.camera.pitch))
            applyFocus(camera, coordinate)
            val viewport = renderer.calculateViewport(this.camera)
            renderer.applyCamera(
                this.camera, viewport, animate, followMode, resetRotation, duration, interval,
                listener, forInside, usePanningGestureOnZoom, coordinate, useTilt, render, targetedPoi
            )
        }
    }

    /**
     * Here the keep-bearing sentinel is exactly -1, not -999 as in moveCamera; position and scale
     * at or below 0 and negative pitch keep their current values. Nothing happens without a
     * renderer.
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
        isDirectMove: Boolean = false,
        useNorthHeadingMode: Boolean
    ) {
        if (activeRenderer() != null) {
            val x = if (mapPositionX <= 0f) coordinate.x else mapPositionX
            val y = if (mapPositionY <= 0f) coordinate.y else mapPositionY
            val update = KNMapCameraUpdate.Creator
                .targetTo(FloatPoint(x, y))
                .zoomTo(if (scale > 0f) scale else zoom)
                .tiltTo(if (pitchDegree >= 0f) pitchDegree else tilt)
                .bearingTo(if (yawDegree == -1f) bearing else yawDegree)
            // Animated moves go through cameraAnimator with animTime; the others go through
            // moveCameraLegacy, with isDirectMove deciding the thread.
            if (isAnimate) {
                cameraAnimator.start(
                    update,
                    null,
                    false,
                    animTime,
                    onMoveAnimationPoint,
                    null
                ).scheduleAnimation()
                return
            }
            moveCameraLegacy(update, false, onKnMoveCameraListener, onMoveAnimationPoint, isDirectMove)
        }
    }

    fun addCanvasItem(item: List<KNCarCanvas>) {
        activeRenderer()?.let { renderer ->
            synchronized(renderer.carCanvases) {
                // Same hashCode keying as the single-item version; the whole list is added under
                // one lock.
                for (canvas in item) {
                    canvas.renderUpdateCommand = renderer.renderUpdateCommand
                    renderer.carCanvases.put(canvas.hashCode(), canvas)
                }
            }
        }
        onUpdateRenderer(160)
    }

    fun removeCanvasItem(item: List<KNCarCanvas>) {
        for (canvas in item) {
            removeCanvasItem(canvas)
        }
    }


    // Moves the camera by the world distance between the two screen points
    internal fun setCameraForScroll(
        startPoint: FloatPoint, endPoint: FloatPoint
    ) {

        FloatPoint(0.0f, 0.0f).apply engine@{
            val mapRenderer = activeRenderer() ?: return

            mapRenderer.screenToWorld(
                startPoint.x, startPoint.y, this@engine, true
            )
            val fp1 = FloatPoint(x, y)

            mapRenderer.screenToWorld(
                endPoint.x, endPoint.y, this@engine, true
            )
            val fp2 = FloatPoint(x, y)

            // d is the world shift between the two points. Subtracting it from the shared camera's
            // position in place moves the map with the drag.
            val d = fp2 - fp1
            getCurrentCamera().mapPosition.apply {
                this.x -= d.x
                this.y -= d.y
            }

            onUpdateRenderer(120)
            moveToCamera(getCurrentCamera(), false, null, null, isZoomAnimation = false, anchor = anchor)

            onDelayedRenderUpdate(240)
        }
    }

    // Keeps the camera scale inside the allowed zoom range
    fun clampCameraZoom(camera: MapCamera) {

        // Without a map engine nothing changes. A normal view without a custom zoom range and with
        // compassEnabled off uses the level range, as clampZoom does.
        val theManager = KNSDK.mapManager ?: return
        if (theManager.mapEngine == null) return

        if (mapView !is KNMiniMapView && !localDipUtils.useCustomZoomRange && !compassEnabled) {
            val defaultZoomLevel =
                MapSettings.mapData.let {
                    if (it != null && !it.hasLevels()) {
                        Pair(0.16f, 2000.0f)
                    } else {
                        it?.let { levelData ->
                            Pair(
                                levelData.levels[levelData.levelCount - 1].minScale, levelData.levels[0].maxScale
                            )
                        } ?: Pair(0.16f, 2000.0f)
                    }
                }

            camera.mapScale = Math.min(
                defaultZoomLevel.second, Math.max(defaultZoomLevel.first, Math.max(0.16f, camera.mapScale))
            )
            return
        }

        // Otherwise zoomRange applies, with 5000 raised to 9999 on mini maps. For example, after
        // setZoomRange(1, 100), a scale of 0.5 becomes 1 and 200 becomes 100.
        val maxScale =
            if (zoomRange.second == 5000.0f && mapView is KNMiniMapView) 9999.0f else zoomRange.second
        val minScale =
            if (zoomRange.first == 0.1f && mapView is KNMiniMapView) 0.16f else zoomRange.first

        val scale = camera.mapScale
        camera.mapScale = if (scale <= maxScale) {
            if (scale >= minScale) scale else minScale
        } else {
            maxScale
        }
    }

    // Posts only when none of the event states is READY
    fun postPendingEventUpdate() {
        val states = eventData?.states ?: return
        val ready = EventData.StateType.READY
        if (states.routeState != ready && states.poiState != ready && states.userLocationState != ready &&
            states.touchState != ready && states.markerState != ready
        ) {
            // Dispatch always runs later on the main thread, so a call made off the main thread
            // never runs listeners itself.
            Handler(Looper.getMainLooper()).post { animationController.dispatchPendingEvents() }
        }
    }

    /**
     * Installs a listener that cameraCallback calls after later moves. It stays until replaced, so
     * the callback runs after every such move with the bounds drawn at that time.
     */
    fun getMapDrawMbr(callBack: ((MBR) -> Unit)?) {
        onUpdateRenderer(480)
        animationObserver = object : OnKNMoveCameraListener {
            override fun onMoveFinish() {
                onDelayedRenderUpdate(480)

                callBack?.invoke(getMapDrawMbr() ?: MBR(0, 0, 0, 0))
            }
        }
    }

    internal fun setCameraForScale(
        detector: ScaleGestureDetector, scroll: FloatPoint, isAnimated: Boolean
    ) {

        val camera = getCurrentCamera()

        val renderer = activeRenderer()

        FloatPoint().apply {

            renderer?.screenToWorld(
                detector.focusX, detector.focusY, this@apply, false
            )

            // With panning on zoom enabled, the camera first moves by the world distance between
            // the points under the focus and under focus minus scroll; otherwise the position
            // stays.
            val minus =
                mapView?.let {
                    if (it.isPanningEnabledOnZoom()) detector.focusX - scroll.x to detector.focusY - scroll.y else null
                }?.let { new ->
                    val world = FloatPoint()

                    renderer?.screenToWorld(
                        new.first, new.second, world, false
                    )
                    this - world
                }

            val newCameraPosition = minus?.let {
                camera.mapPosition - it
            } ?: camera.mapPosition

            // The same scale step as the other setCameraForScale then runs on the shared camera:
            // scale divided by the factor, position moved by (factor - 1) times its offset to the
            // focus.
            val factor = detector.scaleFactor - 1
            (this - newCameraPosition).let { FloatPoint(it.x * factor, it.y * factor) }.let {
                val newCameraScale = camera.mapScale / detector.scaleFactor

                camera.mapScale = newCameraScale
                camera.mapPosition = newCameraPosition + it

                onUpdateRenderer(120)
                moveToCamera(getCurrentCamera(), isAnimated, null, null, isZoomAnimation = false, anchor = anchor)
                onDelayedRenderUpdate(240)
            }
        }
    }

    // Cancels any running camera animation and starts the fling coroutine
    internal fun setCameraForScroll(
        animTime: Long, frameRate: Float, prev: FloatPoint,
        densityScreen: FloatPoint, gestureListener: MapGestureHandler?, useNorthHeadingMode: Boolean
    ) {
        // Stops the running animation and clears its updates, and resets the frame flags. It then
        // starts cameraFlingAnimation on the map camera dispatcher with prev as the world step.
        activeRenderer()?.let { mapRenderer ->

            mapRenderer.frameReady.set(false)
            mapRenderer.frameCounter.set(0)

            cameraAnimator.cancel()

            cameraAnimator.targetCameraUpdate = null
            cameraAnimator.startCameraUpdate = null
            cameraAnimator.smoothMove = false

            flingEventDestCoordinate = FloatPoint()

            // The job is kept in the renderer's scrollJob.
            mapRenderer.scrollJob = CoroutineScope(CoroutineDispatchers.mapCameraHandler).launch(
                CoroutineName(
                    "setCameraForScroll"
                )
            ) {
                cameraFlingAnimation(
                    prev, frameRate, animTime, mapRenderer, gestureListener, this@KNMapControlManager, useNorthHeadingMode
                )
            }
        }
    }

    private fun notifyCameraAnimationEnded(
        owner: KNMapControlManager, update: KNMapCameraUpdate?
    ) {
        owner.mapViewEventListener?.let {
            it.onCameraAnimationEnded(owner.mapView as? KNMapView, update)
        }
    }

    private fun notifyCameraAnimationCanceled(owner: KNMapControlManager, update: KNMapCameraUpdate?) {
        owner.mapViewEventListener?.onCameraAnimationCanceled(owner.mapView as? KNMapView, update)
    }

    private fun requestSlowRender(owner: KNMapControlManager) {
        owner.onUpdateRenderer(960)
    }

    private fun notifyCameraAnimationChanging(
        owner: KNMapControlManager, update: KNMapCameraUpdate
    ) {
        owner.mapViewEventListener?.also {
            it.onCameraAnimationChanging(owner.mapView as? KNMapView, update)
        }
    }

}
