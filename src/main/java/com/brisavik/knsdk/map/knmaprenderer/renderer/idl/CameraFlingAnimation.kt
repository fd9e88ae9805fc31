/*
 * Runs a fling as a coroutine: for span steps it sets the camera to the renderer's starting
 * position minus an eased share of the per-step pan, keeps scale, yaw and pitch from the manager,
 * and pushes each frame through moveToCamera. The gesture handler, the renderer's cancel flag or a
 * cancelled renderer job can stop the loop early. Afterwards it may end the fling state and report
 * the end of panning.
 */
package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.gesture.MapGestureHandler
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.TouchType
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import kotlinx.coroutines.delay
import kotlin.math.max
import kotlin.math.sin

suspend fun cameraFlingAnimation(
    panDist: FloatPoint,
    span: Float,
    movingTime: Long,
    renderer: AbstractMapRenderer,
    touchHandler: MapGestureHandler?,
    manager: KNMapControlManager,
    flingCenterDraw: Boolean
) {
    val cameraUpdate = MapCamera()

    // duration 은 지도 위치가 이동되는 데 걸리는 애니메이션 작업이 진행되는 시간을 의미한다.
    val duration = movingTime
    val r = renderer
    val dx = panDist.x / span
    val dy = panDist.y / span
    // Pause per step in ms; for example, movingTime 1000 and span 60 give 940 / 60 / 1.5 = 10.4,
    // which is truncated to 10.
    val animationDuration = ((duration - span) / span / 1.5f).toLong()
    var uptime : Long
    val startCameraPosition = renderer.cameraState.mapPosition
    uptime = System.currentTimeMillis()
    val dest = FloatPoint(dx * 1.0f * 10.0f, dy * 1.0f * 10.0f)
    for (i in 0 until span.toInt()) {
        if (touchHandler != null) {
            if (touchHandler.flingPending?.get() == false) break
        }

        if (r.cancelRequested.get()) break

        val j = renderer.job
        if (j != null) {
            if (j.isCancelled) break
        }

        // uptime first holds the wall clock, so the first step never waits; after that it is the
        // time the previous step took, which is taken off the pause.
        delay(if (uptime > animationDuration) 0L else animationDuration - uptime)
        val processUptime = System.currentTimeMillis()
        // i is used as degrees: the factor is 1.0 at i = 0, 0.5 at i = 30, and stays at the 0.1
        // floor for i from 65 to 115.
        val decrFactor = max(0.1f, (1.0f - sin(Math.toRadians(i.toDouble())).toFloat()))
        // The offset is taken from the fixed start position each step and is not accumulated.
        cameraUpdate.mapPosition.x = (startCameraPosition.x - decrFactor * dx)
        cameraUpdate.mapPosition.y = (startCameraPosition.y - decrFactor * dy)
        cameraUpdate.mapScale = manager.getMapCameraScale()
        cameraUpdate.yawDegree = manager.getMapCameraYaw()
        cameraUpdate.pitch = manager.getMapCameraPitch()
        cameraUpdate.moveGoalPosition = dest
        r.stepProgress.set(i)

        if (r.cancelRequested.get()) break

        val job = r.job
        if (job != null) {
            if (job.isCancelled) break
        }

        manager.onUpdateRenderer(120)
        manager.moveToCamera(
            aCamera = cameraUpdate,
            force = false,
            callback = null,
            cameraCallback = null,
            isZoomAnimation = false,
            isTrackingFixedUserPos = true,
            userLocation = true,
            isNorthup = flingCenterDraw,
            anchor = manager.anchor
        )
        uptime = System.currentTimeMillis() - processUptime
        manager.onDelayedRenderUpdate(240L)
    }
    // Only a fling that is still moving, with an idle next touch type, ends here; without an
    // active renderer the screen point stays a default FloatPoint.
    if (manager.nowTouchType == TouchType.TOUCH_FLING_MOVE && manager.upToTouchType == TouchType.TOUCH_IDLE) {
        manager.nowTouchType = TouchType.TOUCH_FLING_END
        manager.flingEventDestCoordinate = manager.coordinate
        val dest = FloatPoint()
        val activeRenderer = manager.activeRenderer()
        if (activeRenderer != null) {
            AbstractMapRenderer.worldToScreen(activeRenderer, manager.flingEventDestCoordinate.x, manager.flingEventDestCoordinate.y, dest)
        }
        val mapView = manager.mapViewEventListener
        if (mapView != null) {
            val mapCenterPoint = dest.toIntPoint()
            mapView.onPanningEnded(manager.knMapView as? KNMapView, mapCenterPoint, manager.coordinate)
        }
        manager.flingEventDestCoordinate = FloatPoint()
        manager.nowTouchType = TouchType.TOUCH_IDLE
        manager.renderer?.finishCameraMove()
    }
    if (touchHandler != null && touchHandler.flingPending?.get() == true && touchHandler.flinging.get()) {
        touchHandler.flinging.set(false)
    }
}
