/*
 * Turns Android pinch-scale callbacks into map camera updates and listener events. Each phase
 * checks the map view's scale-gesture switch and zoom flag, stops camera animation and calls
 * setCameraForScale. onScale and onScaleEnd also pass how far the pinch focus moved since the
 * previous callback. skipNextDelta and lastFocusPoint carry that focus between calls, so
 * onScaleBegin must run before onScale. Zooming events report the screen focus and map scale, and
 * panning events also report a world point when panning on zoom is enabled.
 */
package com.brisavik.knsdk.gesture

import android.view.ScaleGestureDetector
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.TouchType
import com.brisavik.knsdk.mapview.AbstractMapRenderer

class MapZoomGestureListener : ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Both are set from outside; while either is null, the steps that need it are skipped through
     * safe calls.
     */
    var mapView: KNMapView? = null
    var renderHelper: AbstractMapRenderer? = null
    /**
     * Set true by onScale and false by onScaleEnd, each only when scale gestures are enabled.
     */
    var isScaling = false

    /**
     * 이전 [ScaleGestureDetector.onScaleBegin] 로 부터
     * 편이 량을 구할 수 없다. 따라서 [ScaleGestureDetector.onScaleBegin] 바로다음 콜백이 올때 스킵하기 위함.
     */
    var skipNextDelta = true

    /**
     * 드레그 입력간에 변한 중간지점 편차를 구하기 위한 이전 Focus 좌표.
     */
    val lastFocusPoint = FloatPoint()

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        mapView?.apply {
            // apply is inline, so this return leaves onScaleBegin itself and skips every listener
            // callback below when the scale switch or zoom gesture is off.
            if (!touchEnable[SCALE_GESTURE_ENABLE] ||
                !useZoomGesture) return true

            // Arms the skip so the first onScale does not measure focus movement against a stale
            // lastFocusPoint from an earlier pinch.
            skipNextDelta = true
            mapView?.knMapControlManager?.onAnimStop()

            setCameraForScale(detector = detector, animated = false)
            knMapControlManager?.nowTouchType = TouchType.TOUCH_SCALE_START
        }

        val worldFingerDown = FloatPoint(detector.focusX, detector.focusY)
        val worldDestination = FloatPoint(0f, 0f)

        // Comparing with false means a null map view or null utils also skips the conversion,
        // leaving worldDestination at (0, 0).
        if (mapView?.knDipUtils?.marginDisabled == false) {
            renderHelper?.screenToWorld(worldFingerDown.x, worldFingerDown.y, worldDestination)
        }

        mapView?.apply {
            knMapControlManager?.userLocation?.isFixAngle = false

            // Events get the screen focus truncated to whole pixels, so (120.7, 340.2) becomes
            // (120, 340).
            val intPoint = IntPoint(worldFingerDown.x.toInt(), worldFingerDown.y.toInt())

            knMapControlManager?.mapViewEventListener?.onZoomingStarted(this, intPoint, currentCamera.mapScale)

            if (isPanningEnabledOnZoom()) {
                knMapControlManager?.mapViewEventListener?.onPanningStarted(this, intPoint, worldDestination)
            }
        }
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        mapView?.apply {
            if (!touchEnable[SCALE_GESTURE_ENABLE] ||
                !useZoomGesture
            ) return true

            isScaling = true
        }

        val currentFocusX = detector.focusX
        val currentFocusY = detector.focusY

        val delta = FloatPoint()
        // For example, a previous focus of (100, 200) and a current focus of (110, 190) give a
        // delta of (10, -10); on the first call after onScaleBegin, delta stays as constructed.
        if (skipNextDelta) {
            skipNextDelta = false
        } else {
            delta.apply {
                this.x = currentFocusX - lastFocusPoint.x
                this.y = currentFocusY - lastFocusPoint.y
            }
        }

        // Stored after the delta is taken, so the next callback measures against this focus.
        lastFocusPoint.apply {
            this.x = currentFocusX
            this.y = currentFocusY
        }

        mapView?.knMapControlManager?.onAnimStop()

        mapView?.setCameraForScale(detector = detector, moveDelta = delta, animated = false)

        val finger = FloatPoint(detector.focusX, detector.focusY)
        val worldPoint = FloatPoint(0f, 0f)

        if (mapView?.knDipUtils?.marginDisabled == false) {
            renderHelper?.screenToWorld(finger.x, finger.y, worldPoint)
        }
        renderHelper?.screenToWorld(finger.x, finger.y, worldPoint)

        mapView?.apply {
            val intPoint = IntPoint(finger.x.toInt(), finger.y.toInt())
            knMapControlManager?.mapViewEventListener?.onZoomingChanging(this, intPoint, this.currentCamera.mapScale)

            knMapControlManager?.onDelayedRenderUpdate(480L)

            if (isPanningEnabledOnZoom()) {
                // Marks, only from the idle state, that the pinch also moved the map, so
                // onScaleEnd can close the pan when it sends no zoom-end.
                if (knMapControlManager?.upToDoubleTapTouchType == TouchType.TOUCH_IDLE) {
                    knMapControlManager?.upToDoubleTapTouchType = TouchType.TOUCH_SCROLL_MOVE
                }

                knMapControlManager?.mapViewEventListener?.onPanningChanging(this, intPoint, worldPoint)
            }
        }

        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        mapView?.apply {
            if (!touchEnable[SCALE_GESTURE_ENABLE] ||
                !useZoomGesture
            ) return

            isScaling = false

            val currentFocusX = detector.focusX
            val currentFocusY = detector.focusY

            val delta = FloatPoint()
            // Same focus-delta step as in onScale, so the pinch's last finger movement reaches the
            // camera before the gesture ends.
            if (skipNextDelta) {
                skipNextDelta = false
            } else {
                delta.apply {
                    this.x = currentFocusX - lastFocusPoint.x
                    this.y = currentFocusY - lastFocusPoint.y
                }
            }

            lastFocusPoint.apply {
                this.x = currentFocusX
                this.y = currentFocusY
            }

            mapView?.knMapControlManager?.onAnimStop()

            setCameraForScale(detector = detector, moveDelta = delta, animated = false)
        }

        val worldFingerUp = FloatPoint(detector.focusX, detector.focusY)
        val worldDestination = FloatPoint(0f, 0f)

        if (mapView?.knDipUtils?.marginDisabled == false) {
            renderHelper?.screenToWorld(worldFingerUp.x, worldFingerUp.y, worldDestination)
        }

        mapView?.apply {
            val intPoint = IntPoint(worldFingerUp.x.toInt(), worldFingerUp.y.toInt())
            // The zoom-end event and the TOUCH_SCALE_END state are produced only when the control
            // manager reports TOUCH_SCALE_MOVE; otherwise no onZoomingEnded is sent.
            if (knMapControlManager?.nowTouchType == TouchType.TOUCH_SCALE_MOVE) {
                knMapControlManager?.mapViewEventListener?.onZoomingEnded(this, intPoint, currentCamera.mapScale)
                knMapControlManager?.nowTouchType = TouchType.TOUCH_SCALE_END

                knMapControlManager?.userLocation?.isFixAngle = false
                mapView?.knMapControlManager?.onDelayedRenderUpdate(480L)

                if (isPanningEnabledOnZoom()) {
                    knMapControlManager?.mapViewEventListener?.onPanningEnded(this, intPoint, worldDestination)
                    knMapControlManager?.userLocation?.isFixAngle = false
                    // Resetting to idle lets the next pinch set the scroll-move marker again.
                    knMapControlManager?.upToDoubleTapTouchType = TouchType.TOUCH_IDLE
                }
            } else {
                // 줌 중에 패닝으로 전환된 경우 패닝 종료 처리
                if (knMapControlManager?.upToDoubleTapTouchType == TouchType.TOUCH_SCROLL_MOVE) {
                    if (isPanningEnabledOnZoom()) {
                        knMapControlManager?.userLocation?.isFixAngle = false
                        knMapControlManager?.upToDoubleTapTouchType = TouchType.TOUCH_IDLE
                        knMapControlManager?.mapViewEventListener?.onPanningEnded(this, intPoint, worldDestination)
                    }
                }
            }
        }
    }
}
