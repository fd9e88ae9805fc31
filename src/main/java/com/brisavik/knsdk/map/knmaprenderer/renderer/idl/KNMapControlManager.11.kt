package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.os.Handler
import android.os.Looper
import android.view.ScaleGestureDetector
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.animation2.CameraAnimator
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.gesture.MapGestureHandler
import com.brisavik.knsdk.gesture.RenderUpdateListener
import com.brisavik.knsdk.map.knmapview.KNBaseMapView
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewApi
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.mapview.AnimationListener
import com.brisavik.knsdk.minimap.KNMiniMapView
import com.brisavik.knsdk.state2.MapSettings
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * [KNMapControlManager]
 * 지도의 카메라, 상태, 이벤트를 관리하는 클래스
 */

class KNMapControlManager : KNMapViewApi, KNCameraUpdateAnimationObserver, KNRouteThemeStateObserver,
    AnimationListener, RenderUpdateListener {

    lateinit var cameraAnimator : CameraAnimator
    private lateinit var flingEventDestCoordinate: FloatPoint
    private lateinit var zoomRange:Pair<Float, Float>

    private var compassEnabled = false
    private lateinit var tag: String
    var mapView: KNBaseMapView? = null
    private var eventData: EventData? = null
    private var mapViewEventListener: KNMapViewEventListener? = null
    private var animationObserver: MoveFinishCallback? = null

    // Moves the camera by the world distance between the two screen points
    internal fun setCameraForScroll(
        startPoint: FloatPoint, endPoint: FloatPoint
    ) {

        // The same receiver is reused for both conversions, so each result is copied out before
        // the next call overwrites it.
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

            // The camera moves against the drag so content follows the finger: a world delta of
            // (30, -10) lowers x by 30 and raises y by 10.
            val d = fp2 - fp1
            getCurrentCamera().mapPosition.apply {
                this.x -= d.x
                this.y -= d.y
            }

            onUpdateRenderer(120)
            moveToCamera(getCurrentCamera(), false, completion = null, isUserGesture = true, needsEventNotify = false)

            onDelayedRenderUpdate(240)
        }
    }

    // Keeps the camera scale inside the allowed zoom range
    fun clampCameraZoom(camera: MapCamera) {

        val theManager = KNSDK.mapManager ?: return
        if (theManager.mapEngine == null) return

        // The level-based default range applies only to a non-minimap view with no custom zoom
        // range and the compass disabled.
        if (mapView !is KNMiniMapView && !getLocalDipUtils().useCustomZoomRange && !compassEnabled) {
            val defaultZoomLevel =
                MapSettings.mapData.let {
                    if (it != null && !it.hasLevels()) {
                        Pair(0.16f, 2000.0f)
                    } else {
                        // The last level's minScale is the lower bound and the first level's
                        // maxScale the upper one; null map data falls back to 0.16..2000.
                        it?.let { levelData ->
                            Pair(
                                levelData.levels[levelData.levelCount - 1].minScale, levelData.levels[0].maxScale
                            )
                        } ?: Pair(0.16f, 2000.0f)
                    }
                }

            // The 0.16 floor applies even when the levels allow less: with levels (0.1, 1500), a
            // scale of 0.12 becomes 0.16.
            camera.mapScale = Math.min(
                defaultZoomLevel.second, Math.max(defaultZoomLevel.first, Math.max(0.16f, camera.mapScale))
            )
            return
        }

        // zoomRange must be set before this path runs. On a minimap, an upper bound of exactly
        // 5000 widens to 9999 and a lower bound of exactly 0.1 rises to 0.16.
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
            // Posted to the main looper, so the animation stops later, not before this method
            // returns.
            Handler(Looper.getMainLooper()).post { stopCameraAnimation(this) }
        }
    }

    fun getMapDrawMbr(callBack: ((MBR) -> Unit)?) {
        onUpdateRenderer(480)
        // The callback is not run here; it replaces any pending observer and fires on the next
        // move finish.
        animationObserver = object : MoveFinishCallback {
            override fun onMoveFinished() {
                onDelayedRenderUpdate(480)

                // With no data MBR, callers get MBR(0, 0, 0, 0).
                callBack?.invoke(getMapDataMBR() ?: MBR(0, 0, 0, 0))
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

            // Null when there is no view or panning on zoom is off; otherwise this is the world
            // offset between the focus and the focus shifted by scroll.
            val minus =
                mapView?.let {
                    if (it.isPanningEnabledOnZoom) detector.focusX - scroll.x to detector.focusY - scroll.y else null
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

            // Zooms about the focus: factor 1.25 turns scale 4 into 3.2, and a focus offset of (8,
            // -4) shifts the position by (2, -1).
            val factor = detector.scaleFactor - 1
            (this - newCameraPosition).let { FloatPoint(it.x * factor, it.y * factor) }.let {
                val newCameraScale = camera.mapScale / detector.scaleFactor

                camera.mapScale = newCameraScale
                camera.mapPosition = newCameraPosition + it

                onUpdateRenderer(120)
                moveToCamera(getCurrentCamera(), isAnimated, cameraUpdate = null, isUserGesture = true, needsEventNotify = false)
                onDelayedRenderUpdate(240)
            }
        }
    }

    // Cancels any running camera animation and starts the fling coroutine
    internal fun setCameraForScroll(
        animTime: Long, frameRate: Float, prev: FloatPoint,
        densityScreen: FloatPoint, gestureListener: MapGestureHandler?, useNorthHeadingMode: Boolean
    ) {
        activeRenderer()?.let { mapRenderer ->

            mapRenderer.frameReady.set(false)
            mapRenderer.frameCounter.set(0)

            // Clears any running or queued camera update so it cannot move the camera during the
            // fling.
            cameraAnimator.cancel()

            cameraAnimator.targetCameraUpdate = null
            cameraAnimator.startCameraUpdate = null
            cameraAnimator.smoothMove = false

            flingEventDestCoordinate = FloatPoint()

            // Runs on the camera dispatcher; with no active renderer no fling starts.
            mapRenderer.scrollJob = CoroutineScope(CoroutineDispatchers.mapCameraHandler).launch(
                CoroutineName(
                    "setCameraForScroll"
                )
            ) {
                CameraFlingAnimation(
                    prev, frameRate, animTime, mapRenderer, gestureListener, this@KNMapControlManager, useNorthHeadingMode
                )
            }
        }
    }

    private fun notifyCameraAnimationEnded(
        owner: KNMapControlManager, update: KNMapCameraUpdate
    ) {
        owner.mapViewEventListener?.let {
            // Listeners get null when the view is not a KNMapView.
            it.onCameraAnimationEnded(owner.mapView as? KNMapView, update)
        }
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

    data class EventDataRoute(val route: KNRoute, val index: Int)
}
