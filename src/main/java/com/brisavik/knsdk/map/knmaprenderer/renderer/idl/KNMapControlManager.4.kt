package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.content.Context
import android.graphics.Rect
import android.opengl.GLSurfaceView
import android.view.ViewConfiguration
import androidx.car.app.SurfaceCallback
import androidx.car.app.SurfaceContainer
import androidx.lifecycle.MutableLiveData
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.animation2.CameraAnimator
import com.brisavik.knsdk.animation2.FlagStatusRequestJob
import com.brisavik.knsdk.animation2.MapTouchHandler
import com.brisavik.knsdk.atomic.AtomicIntBox
import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.component.MapComponent
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.DebugFlags
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.gesture.RenderUpdateListener
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.map.knmaprenderer.objects.KNCarCanvas
import com.brisavik.knsdk.map.knmapview.KNBaseMapView
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.TouchType
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewApi
import com.brisavik.knsdk.map.knmapview.idl.KNMarkerEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapCircle
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapTheme
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.converter.KNRouteColorToGLCode
import com.brisavik.knsdk.mapview.AnimationListener
import com.brisavik.knsdk.mapview.MapSurfaceManager
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Queue

class KNMapControlManager : KNMapViewApi, KNCameraUpdateAnimationObserver,
    KNRouteThemeStateObserver, AnimationListener, RenderUpdateListener {
    val cameraCenter: FloatPoint
        get() = FloatPoint(currentCamera.mapPosition.x, currentCamera.mapPosition.y)

    val canvasItem: List<KNCarCanvas>
        get() {
            val mapRenderer = activeRenderer()
            if (mapRenderer != null && mapRenderer.canvasItemList.isNotEmpty()) {
                // The list is copied under the map's own lock, so callers hold a snapshot that
                // later renderer changes don't touch. The emptiness check runs outside the lock.
                return synchronized(mapRenderer.canvasItemList) {
                    mapRenderer.canvasItemList.values.toList()
                }
            }
            return emptyList()
        }

    var knMapView: KNBaseMapView? = null
    var surfaceManager: MapSurfaceManager? = null

    var knMarkerEventListener: KNMarkerEventListener? = null
    internal var knObjectSelector: MapTouchHandler? = null
    var gpsOrigin: KNGPSData? = null
    var gpsMatched: KNGPSData? = null
    val tag: String
    var completeUpdate: Boolean = false
    var lastUpdateDelay = 0
    var mapComponent: MapComponent? = null

    var cameraMoving: Boolean = false
        private set

    val minScale: AtomicIntBox

    val maxScale: AtomicIntBox

    val bearingBits: AtomicIntBox

    // 카메라 각도
    var bearing: Float = 0f
        get() {
            // The thread name picks the source. Only the sync camera thread, and only while
            // cameraMoving is true, reads the atomically stored bits.
            val name = Thread.currentThread().name
            // While the camera moves, the sync thread reads the atomically stored value
            if (cameraMoving && name.contains("sync_camera_handler_thread")) {
                return Float.fromBits(bearingBits.value.get())
            }
            return field
        }

    // 카메라 좌표
    var coordinate: FloatPoint
        get() {
            val name = Thread.currentThread().name
            // While the camera moves, a thread whose name contains "sync_camera_handler_thread"
            // gets x from the float bits in minScale and y from the float bits in maxScale. Every
            // other thread, and any thread once the camera stops, gets the backing field.
            if (cameraMoving && name.contains("sync_camera_handler_thread")) {
                return FloatPoint(Float.fromBits(minScale.value.get()), Float.fromBits(maxScale.value.get()))
            }
            return field
        }

    internal var flingEventDestCoordinate: FloatPoint

    var anchor: FloatPoint

    var mapTheme: KNMapTheme

    var routeTheme: KNMapRouteTheme

    internal var debugGpsCircleMap: Queue<KNMapCircle>

    internal val debugMatchedGpsCircleMap: Queue<KNMapCircle>

    internal var knAnimateCamera: CameraAnimator? = null

    internal val currentCamera: MapCamera

    internal val cameraOnStartMotion: MapCamera

    val mapCamera: MutableLiveData<MapCamera>

    var comparableRouteLink: List<List<Long>>

    internal var eventData: EventData? = null

    internal val context: Context

    val displayType: KNDisplayType
        get() {
            // Without a renderer, the display type falls back to KNDisplayType_DRIVE.
            return activeRenderer()?.displayType ?: KNDisplayType.KNDisplayType_DRIVE
        }

    val debugOverlayViewStatus: Boolean
        get() = activeRenderer()?.let { it.animating2.get() } ?: false

    internal val localDipUtils: DisplayMetricsHelper
        get() {
            knMapView?.let { return it.knDipUtils }
            surfaceManager?.dipUtils?.let { return it }
            return DisplayMetricsHelper(context, false)
        }

    fun getCurrentCamera(): MapCamera {
        return currentCamera
    }

    fun getCameraOnStartMotion(): MapCamera {
        return cameraOnStartMotion
    }

    fun attachSurfaceCallback() {
        surfaceManager?.let { it ->
            if (it.surfaceCallback == null) {
                // The touch handler is created before the callback so taps have a target. It gets
                // null when knMapView is not a KNMapView.
                knObjectSelector = MapTouchHandler(knMapView as? KNMapView, this)
                it.surfaceCallback = object : SurfaceCallback {
                    // A large jump of the projected point skips one gesture event
                    private var skipFrame = false
                    // (-1, -1) means no point has been projected yet. The first gesture then
                    // compares against the camera's map position instead.
                    private val lastPoint = FloatPoint(-1f, -1f)
                    // Velocity is divided by this unit. For example, with a maximum fling velocity
                    // of 8000 the unit is 1200, and a velocityX of 2400 gives a distance of 2 * 10
                    // = 20.
                    private val flingVelocityUnit =
                        ViewConfiguration.get(KNSDK.appContext).scaledMaximumFlingVelocity * 0.15f

                    override fun onClick(x: Float, y: Float) {
                        knObjectSelector?.onTouch(x, y, TouchType.TOUCH_SINGLE_TAP)
                    }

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
                            // If the projected camera center moved more than 100 px on either axis
                            // since the last event, this event is skipped. skipFrame lets the next
                            // one through, so at most one event in a row is dropped.
                            val isSkipped = Math.abs(lastPoint.x - lastScreenX) > 100f ||
                                Math.abs(lastPoint.y - lastScreenY) > 100f
                            if (!isSkipped || skipFrame) {
                                skipFrame = false
                                val distance = Math.abs(velocityX / flingVelocityUnit) * scale
                                val length = Math.abs(velocityY / flingVelocityUnit) * scale
                                // The larger axis delta is scaled by (1 - scroll friction). With a
                                // friction of 0.015 and deltas 20 and 5, the result is 0.985 * 20
                                // = 19.7.
                                val extraDistance = (1f - ViewConfiguration.getScrollFriction()) * Math.max(distance, length)
                                val screenX = (velocityX / flingVelocityUnit) * scale + lastPoint.x
                                val screenY = (velocityY / flingVelocityUnit) * scale + lastPoint.y
                                val startPoint = FloatPoint(0f, 0f)
                                mapRenderer.screenToWorld(lastPoint.x, lastPoint.y, startPoint, true, 24)
                                // This copies the first world point before the second
                                // screenToWorld call overwrites startPoint. Reusing startPoint
                                // without the copy would make the slope zero.
                                val originPoint = FloatPoint(startPoint.x, startPoint.y)
                                mapRenderer.screenToWorld(screenX, screenY, startPoint, true, 24)
                                val slope = FloatPoint(
                                    (startPoint.x - originPoint.x) * extraDistance,
                                    (startPoint.y - originPoint.y) * extraDistance,
                                )
                                val speed = distance * extraDistance
                                val speedY = extraDistance * length
                                // The fling animation (800 ms at FLING_FPS) starts only when both
                                // shifted coordinates stay strictly between 0 and 800000.
                                // Otherwise the fling is dropped.
                                if (lastPoint.x - distance > 0f) {
                                    if (lastPoint.x - distance < 800000f) {
                                        if (lastPoint.y - length > 0f) {
                                            if (lastPoint.y - length < 800000f) {
                                                mapSurfaceView.setCameraForScroll(
                                                    800L,
                                                    KNSDK.FLING_FPS,
                                                    slope,
                                                    FloatPoint(speed, speedY),
                                                    isAnimate = false,
                                                )
                                            }
                                        }
                                    }
                                }
                                // A handled fling returns here, so only a skipped event, or one
                                // without a renderer, reaches the line below.
                                return
                            }
                            // Arms the pass-through, so the next fling is handled even if it jumps
                            // again.
                            skipFrame = true
                        }
                    }

                    override fun onScale(focusX: Float, focusY: Float, scaleFactor: Float) {
                        super.onScale(focusX, focusY, scaleFactor)
                        setCameraForScale(focusX, focusY, scaleFactor)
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
                            if (isSkipped && !skipFrame) {
                                skipFrame = true
                                return
                            } else {
                                skipFrame = false
                                // The new screen point is lastPoint minus the scroll distance. The
                                // scroll applies only if both axes stay strictly inside (0,
                                // 800000).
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
        // postValue may be called from any thread. Observers get the value on the main thread, and
        // only the latest value is delivered if several are posted before dispatch.
        mapCamera.postValue(camera)
    }

    override fun colorGroupUpdate(themeId: Int, type: Int) {
        // Only updates for the active route theme are applied. Group updates pass type + 20 as the
        // flag, which keeps them apart from the single-color flags that colorUpdate passes as the
        // bare type.
        if (routeTheme.id == themeId) {
            activeRenderer()
                ?.let {
                    val routeRepository = it.routeRepository
                    CoroutineScope(CoroutineDispatchers.mapDispatcher)
                        .launch(
                            CoroutineName("routeColorUpdate"),
                            block = FlagStatusRequestJob(routeRepository, false, type + 20)
                        )
                }
        }
    }

    // Theme Color Update
    override fun colorUpdate(themeId: Int, type: Int, color: Int) {
        if (routeTheme.id == themeId) {
            // The color is written into the theme before the job is launched, so the repository
            // job sees the new value.
            KNRouteColorToGLCode.typeToGlToCode(type, color, routeTheme)

            activeRenderer()
                ?.let {
                    val routeRepository = it.routeRepository
                    CoroutineScope(CoroutineDispatchers.mapDispatcher)
                        .launch(
                            CoroutineName("routeColorUpdate"),
                            block = FlagStatusRequestJob(routeRepository, false, type)
                        )
                }
        }
    }

    override fun cullPassedRoute(guideLocation: KNLocation, isAnimate: Boolean) {
        activeRenderer()?.updateLocation(guideLocation, isAnimate)
    }

    fun resumeRendering() {
        knMapView?.run {
            // Both branches select on-demand rendering: RENDERMODE_WHEN_DIRTY is 0. The view takes
            // precedence, and the surface manager is used only when there is no view.
            renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        } ?: surfaceManager?.setRenderMode(0)

        // Registering the listener lets render updates reach this manager after rendering resumes.
        activeRenderer()?.renderUpdateListener = this@KNMapControlManager
    }

    // 오버레이 뷰어 끄기
    internal fun disableLogView() {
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
                                x = calcFunc(optBox.min.x),
                                y = calcFunc(optBox.min.y)
                            ),
                            IntPoint(
                                x = calcFunc(optBox.max.x),
                                y = calcFunc(optBox.max.y)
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
    override fun getCircles(): List<KNMapCircle> {
        return activeRenderer()?.run {
            // Without a renderer, the result is an empty list rather than null.
            getGroundObjectsFor(mapCircles)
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

    fun getMapCameraScale(): Float {
        // Without a renderer, the scale falls back to 0.5. Pitch, pitch multiply and yaw fall back
        // to 0.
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

    data class EventDataRoute(
        val route: KNRoute,
        val index: Int
    )

    enum class TouchTarget(
        markerId: Int,
    ) {
        MARKER(0),
        USER_LOCATION(1),
        POI(2),
        ROUTE_LINE(3),
        NORMAL_TOUCH(4)
    }
}
