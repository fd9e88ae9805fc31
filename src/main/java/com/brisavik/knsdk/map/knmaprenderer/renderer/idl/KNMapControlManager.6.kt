package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import androidx.lifecycle.MutableLiveData
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.atomic.AtomicIntBox
import com.brisavik.knsdk.kpi.KpiSender
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.mapview.AnimationListener
import com.brisavik.knsdk.mapview.EglRenderSurfaceView
import com.brisavik.knsdk.animation2.CameraAnimator
import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.map.knmaploader.parking.settings.KNMapParkingLotProperties
import com.brisavik.knsdk.map.knmaprenderer.MoveAnimationPoint
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmapview.KNBaseMapView
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewApi
import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.knmapview.idl.OnKNMoveCameraListener
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapUserLocation
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.state2.MapSettings
import com.brisavik.knsdk.state2.QueryResetListener
import com.brisavik.knsdk.style.KNCompassObserver
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.util.LinkedList
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class KNMapControlManager :
    KNMapViewApi,
    KNCameraUpdateAnimationObserver,
    KNRouteThemeStateObserver,
    AnimationListener,
    KNCompassObserver {

    data class EventDataRoute(val route: KNRoute, val index: Int)

    enum class EventType(value: Int) {
        MARKER(0),
        USER_LOCATION(1),
        POI(2),
        ROUTE_LINE(3),
        NORMAL_TOUCH(4)
    }

    var lastCoordinate: FloatPoint

    var anchor: FloatPoint
        internal set

    val zoomBits: AtomicIntBox

    val bearingBits: AtomicIntBox

    val tiltBits: AtomicIntBox

    val cameraCallback: MbrCheckListener

    val cameraLiveData: MutableLiveData<MapCamera>

    var cameraAnimator: CameraAnimator

    val cameraOnStartMotion: MapCamera

    var comparableRouteLink: MutableList<List<Long>>? = null

    // Kpi 측정
    var kpi: KpiSender? = null

    val logTag: String

    val maxRetryCount: Int

    var onPauseState: Boolean = false

    var retryCount: Int = 0

    var routeTheme: KNMapRouteTheme? = null

    var renderUpdateHandler: RenderUpdateHandler? = null

    var surfaceManager: EglRenderSurfaceView? = null

    var knMapView: KNBaseMapView? = null

    var tag: String

    var touchEventPointCount = 0

    // 내 위치 아이콘 Provider
    val userLocation: KNMapUserLocation

    var viewHeight: Float = 0f

    var viewWidth: Float = 0f

    var cameraMoving = false

    val eventQueue: LinkedList<Any>

    var parkingLotProperties: KNMapParkingLotProperties? = null

    // 지도 카메라 관련 Thread 1개 더 추가하여 사용
    var syncCameraHandler: SyncCameraHandler? = null
    var syncCameraThread: HandlerThread? = null

    internal fun moveCameraImpl(fittingUpdate: KNMapCameraUpdate, cameraUpdate: KNMapCameraUpdate, withUserLocation: Boolean, useNorthHeadingMode: Boolean) {
        val viewState = fittingUpdate.camera
        val camera = MapCamera()
        // cameraView
        val point = FloatPoint(if (viewState.position.x > 0) viewState.position.x else this.coordinate.x, if (viewState.position.y > 0) viewState.position.y else this.coordinate.y)
        // x and y fall back to the current coordinate independently. Zero or negative counts as
        // unset, so a position of 0 can never be set.
        camera.mapPosition = point

        val scale = viewState.zoom
        camera.mapScale = if (scale > 0) scale else this.zoom

        // -999 은 방위각이 지정되지 않은 값
        val yaw = viewState.bearing
        // Only exactly -999 keeps the current bearing. Any other value, including other negatives,
        // is used as given.
        camera.yawDegree = if (yaw == -999.0f) this.bearing else yaw

        val tilt = viewState.tilt
        // Unlike position and zoom, 0 is a valid tilt. Only negative values keep the current tilt.
        camera.pitch = if (tilt >= 0) tilt else this.tilt

        // Each anchor axis falls back on its own. 0 is a valid anchor; only negatives reuse the
        // current anchor.
        val anchor = FloatPoint(if (viewState.anchor.x >= 0) viewState.anchor.x else this.anchor.x, if (viewState.anchor.y >= 0) viewState.anchor.y else this.anchor.y)

        // The renderer update is raised to 120 before the move. onDestroy pairs the same call with
        // 60 afterwards.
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

        // Schedules a slow render on the main looper 2880 ms after the move starts.
        this.onDelayedRenderUpdate(2880L)
    }

    internal fun moveCameraLegacy(cameraUpdate: KNMapCameraUpdate,
                                  withUserLocation: Boolean,
                                  onKnMoveCameraListener: OnKNMoveCameraListener?,
                                  moveAnimationPoint: MoveAnimationPoint?,
                                  directMove: Boolean) {
        // Any running animation is stopped before the new target is built, so two animations never
        // drive the camera at once.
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
            // Which path runs depends only on the thread name. Threads other than one named
            // exactly "main" or one whose name contains "GLThread" apply the camera synchronously
            // here and return.
            this.applyCamera(camera = aCamera,
                force = force,
                callback = callback,
                cameraCallback = cameraCallback,
                interval = interval,
                userLocation = userLocation,
                enable3D = isCamState,
                isTrackingFixedUserPos = isTrackingFixedUserPos,
                isZoomAnimation = isZoomAnimation,
                anchor = anchor,
                cameraUpdateStart = cameraUpdateStart,
                isNorthup = isNorthup,
                from = from)
            return
        }
        // From the main or GL thread the work goes to the map camera dispatcher instead, so the
        // caller is not blocked. The scope is not kept, so these launches are never cancelled from
        // here.
        CoroutineScope(CoroutineDispatchers.MapDispatchers.mapCameraHandler).launch(CoroutineName("moveCamera_$force")) {
            this@KNMapControlManager.activatedCamera(camera = aCamera,
                force = force,
                callback = callback,
                cameraCallback = cameraCallback,
                interval = interval,
                    userLocation = userLocation,
                    enable3D = isCamState,
                isTrackingFixedUserPos = isTrackingFixedUserPos,
                    animationPoint = animationPoint,
                    isZoomAnimation = isZoomAnimation,
                    anchor = anchor,
                    cameraUpdateTarget = cameraUpdateTarget,
                    cameraUpdateStart = cameraUpdateStart,
                    isNorthup = isNorthup,
                    from = from)
        }
    }

    override fun onAnimStop() {
        this.cameraAnimator.cancel()
    }

    /**
     * False when there is no active renderer. Otherwise true only while it does not need a redraw.
     */
    fun onAvailableRenderer(): Boolean {
        val renderer = this.activeRenderer()
        if (renderer != null) {
            return !renderer.needsRedraw.get()
        }
        return false
    }

    override fun onCancel(cameraUpdate: KNMapCameraUpdate?) {
        val mapView = this.knMapView
        // Only a KNMapView or a missing view passes. Other KNBaseMapView types get no cancel
        // notification.
        if (mapView !is KNMapView && mapView != null) {
            return
        }

        this.activeRenderer()?.let {
            // Cancel is reported only when a stop was requested, and always on the main thread.
            if (it.stopRequested?.get() == true) {
                Handler(Looper.getMainLooper()).post {
                    this@KNMapControlManager.notifyCameraAnimationCanceled(target = cameraUpdate)
                }
            }
        }
    }

    override fun onDelayedRenderUpdate(delayTime: Long) {
        val main = Handler(Looper.getMainLooper())
        // Always posted to the main looper whatever the calling thread. The handler is not kept,
        // so the request cannot be withdrawn.
        main.postDelayed({
                this@KNMapControlManager.requestSlowRender()
            }, delayTime)
    }

    fun onDestroy() {
        try {
            this.cameraAnimator.cancel()
            this.cameraAnimator.targetCameraUpdate = null
            this.cameraAnimator.startCameraUpdate = null
            this.cameraAnimator.smoothMove = false
            // Targets and smoothMove are cleared before release, so a late callback finds no
            // pending update.
            this.cameraAnimator.release()

            this.parkingLotProperties?.destroyInstance()

            tag = ""

            KNSDK.knStylePublisher?.run {
                // Registration is keyed by hashCode, so removal must use the same key.
                this.controlManagers.remove(this@KNMapControlManager.hashCode())
            }

            this.activeRenderer()?.let {
                it.rendering?.set(true)
            }
            val mapView = this.knMapView
            if (mapView == null) {
                // Without a map view the surface manager's render mode is switched instead.
                this.surfaceManager?.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
            } else {
                mapView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
            }
            this.knMapView?.setPreserveEGLContextOnPause(false)

            this.comparableRouteLink?.clear()

            // These are the `what` values sent from onMoveUpdate. They are removed before the
            // thread quits so no queued camera sync runs after teardown.
            this.syncCameraHandler?.removeMessages(0)
            this.syncCameraHandler?.removeMessages(1)
            this.syncCameraHandler?.removeMessages(2)
            this.syncCameraHandler = null
            this.syncCameraThread?.quitSafely()
            this.syncCameraThread = null
            this.kpi?.enabled = false
            this.kpi?.timer?.purge()
            this.kpi?.timer?.cancel()
            this.kpi?.timerTask?.cancel()

            // The two branches differ only in how the renderer is torn down: the surface manager's
            // render thread or the map view's renderDestroy.
            if (this.knMapView == null) {
                this.onUpdateRenderer(120)
                this.activeRenderer()?.reset {
                    this.surfaceManager?.let { manager ->
                        // 렌더 스레드를 멈추고 정지 또는 종료될 때까지 대기
                        val renderThread = manager.renderThread!!
                        val threadManager = EglRenderSurfaceView.threadManager
                        synchronized(threadManager) {
                            renderThread.resumed = false
                            (threadManager as java.lang.Object).notifyAll()
                            // Runs under the threadManager lock. resumed is cleared and waiters
                            // are woken, then this waits until the render thread reports paused or
                            // exited. An interrupt only restores the flag and the loop keeps
                            // waiting.
                            while (!renderThread.paused && !renderThread.exited) {
                                try {
                                    (EglRenderSurfaceView.threadManager as java.lang.Object).wait()
                                } catch (e: InterruptedException) {
                                    Thread.currentThread().interrupt()
                                }
                            }
                        }
                    }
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
        // Renderer state is reset before the language is compared, so this happens even when the
        // language is unchanged.
        this.activeRenderer()?.let { it.resetState(null) }

        val resetListener: (KNError?) -> Unit = { error: KNError? ->
            if (error == null) {
                this@KNMapControlManager.renderInChangeStyle(this@KNMapControlManager.displayType)
            }
        }

        if (MapSettings.language == langType) {
            // With an unchanged language no caches are cleared. The style is redrawn only if
            // error() yields null.
            resetListener(error())
            return
        }
        if (MapSettings.language != langType) {
            MapSettings.language = langType
        }

        val dataSource = MapCacheService.dataSource
        // Cached meshes are dropped so none built for the old language are reused.
        dataSource.detailMeshCache?.clear()
        dataSource.tileMeshCache?.clear()
        dataSource.areaMeshCache?.clear()
        MapCacheService.mIconCallback?.removeErrorListener(QueryResetListener(resetListener))
    }

    override fun onMoveFinish(cameraUpdate: KNMapCameraUpdate?) {
        val mapView = this.knMapView
        if (mapView !is KNMapView && mapView != null) {
            return
        }

        // Same view filter as onCancel. The end notification is always posted to the main thread.
        Handler(Looper.getMainLooper()).post {
            this@KNMapControlManager.notifyCameraAnimationEnded(target = cameraUpdate)
        }
    }

    override fun onMoveUpdate(cameraUpdateTarget: KNMapCameraUpdate?, syncCamera: MapCamera?, finishMove: Int) {
        this.syncCameraHandler?.let { handler ->
            val content: Any? = if (finishMove == 0) {
                Pair(syncCamera, cameraUpdateTarget)
            } else {
                cameraUpdateTarget
            }

            // finishMove becomes the message `what`. 0 carries Pair(syncCamera, target), any other
            // value carries only the target. With no handler the update is dropped.
            handler.sendMessage(Message.obtain(handler, finishMove, content))
        }
    }

    fun onPause(isBackUp: Boolean, color: String?) {
        this.onPauseState = true

        // Renderer state is reset with the colour only when isBackUp is true.
        if (isBackUp) {
            this.activeRenderer()?.resetState(color)
        }
    }

    fun onResume(point: FloatPoint) {
        this.activeRenderer()?.let {
            // Without an active renderer nothing here runs, and onPauseState stays true.
            it.onResume(point)
            this@KNMapControlManager.stackWriteOut()
            this@KNMapControlManager.onPauseState = false
        }
    }

    fun onUpdateMapSize(width: Int, height: Int) {
        // Zero or negative sizes, or no renderer, are ignored. The stored view size keeps its
        // previous values.
        if (width > 0 && height > 0 && this.activeRenderer() != null) {
            this.activeRenderer()?.let {
                it.viewWidth = width
                it.viewHeight = height
            }

            this.viewWidth = width.toFloat()
            this.viewHeight = height.toFloat()
        }
    }
}
