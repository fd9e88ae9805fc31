/*
 * Routes one map touch to marker, user location, POI and route handling. dispatchTouch maps the
 * screen point to world coordinates, marks each target READY or NONE on the control manager's
 * event states according to which listeners and renderer members exist, and posts the priority
 * listener's onMapTouch to the main thread. A runnable then handles each READY target on the GL
 * side, sent through queueEvent for a GLSurfaceView and otherwise added to the render thread's
 * queue under glLock.
 */
package com.brisavik.knsdk.animation2

import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.map.knmaprenderer.renderer.idl.KNMapControlManager
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.TouchType
import com.brisavik.knsdk.mapview.EglSurfaceRenderer

internal class MapTouchHandler(
    val mapView: KNMapView?,
    val controlManager: KNMapControlManager?,
) {
    /**
     * Read once at construction, so a renderer activated later is not seen by this handler.
     */
    val renderer = controlManager?.activeRenderer()

    fun dispatchTouch(screenX: Float, screenY: Float, touchType: TouchType) {
        val readyState = KNMapControlManager.EventData.StateType.READY
        val noneState = KNMapControlManager.EventData.StateType.NONE

        // Read from the same property as targets below, so the queued runnable sees the states
        // written here unless they change before it runs.
        val triggers = controlManager?.eventData?.states
        val touchListener = controlManager?.priorityClickListener

        val point = FloatPoint(screenX, screenY)
        val worldPoint = FloatPoint()
        // worldPoint is left as constructed when renderer is null; it is passed only to
        // onMapTouch.
        renderer?.screenToWorld(point.x, point.y, worldPoint)

        val targets = controlManager?.eventData?.states
        val markerListener = controlManager?.knMarkerEventListener
        val userLocationListener = controlManager?.userLocation?.eventListener
        val poiTouchListener = controlManager?.mapViewEventListener

        // 마커 상태
        targets?.markerState = if (markerListener != null) readyState else noneState

        // 유저 로케이션 상태
        targets?.userLocationState = if (userLocationListener != null && renderer?.routeSessionListener != null) readyState else noneState

        // POI 상태
        targets?.poiState = when {
            // With no mapView but a surface manager, or with a POI listener, readiness depends on
            // whether the renderer has an overlay; otherwise NONE.
            mapView == null && controlManager?.surfaceManager != null -> if (renderer?.overlay != null) readyState else noneState
            poiTouchListener != null -> if (renderer?.overlay != null) readyState else noneState
            else -> noneState
        }

        // 경로 상태
        targets?.routeState = when {
            mapView == null && controlManager?.surfaceManager != null -> if (renderer?.markerLayer != null) readyState else noneState
            poiTouchListener != null -> if (renderer?.markerLayer != null) readyState else noneState
            else -> noneState
        }

        // 맵 터치 상태
        targets?.touchState = if (poiTouchListener != null) readyState else noneState

        // onMapTouch is posted even when the GL dispatch below returns early.
        Handler(Looper.getMainLooper()).post {
            if (touchListener != null) {
                touchListener.onMapTouch(mapView, IntPoint(point.x.toInt(), point.y.toInt()), worldPoint, touchType)
            }
        }

        if (mapView is GLSurfaceView) {
            mapView.queueEvent {
                // Marker touches the renderer reports as unhandled go to onMarkerClick with null
                // arguments; a null renderer gives null, not false, and skips it.
                if (triggers?.markerState == readyState) {
                    val handled = renderer?.handleMarkerTouch(point)
                    if (handled == false && touchListener != null) {
                        touchListener.onMarkerClick(null, null, 0)
                    }
                }
                if (triggers?.userLocationState == readyState) {
                    renderer?.handleUserLocationTouch(point)
                }
                if (triggers?.poiState == readyState) {
                    // With overlay items present, the touch point becomes the renderer centre and
                    // onPrepared fires if an overlay exists.
                    renderer?.overlayItems?.let {
                        if (it.isNotEmpty()) {
                            renderer.center = point
                            if (renderer.overlay != null) {
                                renderer.routeSessionListener?.onPrepared()
                            }
                        }
                    }
                }
                if (triggers?.routeState == readyState) {
                    renderer?.handleTouch(point)
                }
            }
        } else {
            // Without a surface manager or render thread nothing is queued, and the touch only
            // reaches onMapTouch.
            val surfaceManager = if (controlManager != null) controlManager.surfaceManager else null
            if (surfaceManager == null) return
            val glThread = surfaceManager.renderThread
            if (glThread == null) return
            // Same steps as the queueEvent block above, for surfaces that are not a GLSurfaceView.
            val runnable = Runnable {
                if (triggers?.markerState == readyState) {
                    val handled = renderer?.handleMarkerTouch(point)
                    if (handled == false && touchListener != null) {
                        touchListener.onMarkerClick(null, null, 0)
                    }
                }
                if (triggers?.userLocationState == readyState) {
                    renderer?.handleUserLocationTouch(point)
                }
                if (triggers?.poiState == readyState) {
                    renderer?.overlayItems?.let {
                        if (it.isNotEmpty()) {
                            renderer.center = point
                            if (renderer.overlay != null) {
                                renderer.routeSessionListener?.onPrepared()
                            }
                        }
                    }
                }
                if (triggers?.routeState == readyState) {
                    renderer?.handleTouch(point)
                }
            }
            val lock = EglSurfaceRenderer.glLock
            // The queue is changed while holding glLock, and notifyAll, which needs that monitor,
            // wakes any thread waiting on it.
            synchronized(lock) {
                val queue: MutableList<Runnable> = glThread.eventQueue
                queue.add(runnable)
                (lock as java.lang.Object).notifyAll()
            }
        }
    }
}
