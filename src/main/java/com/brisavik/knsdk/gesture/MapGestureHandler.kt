/*
 * Turns Android gesture callbacks into map camera moves and panning events for the KNMapView and
 * renderer passed to bind; until bind runs, the handlers do nothing. Single taps, double taps and
 * long presses go to the control manager's object selector, with onUpdateRenderer called with 120
 * before and 60 after. A first scroll only switches the touch type to fling-move and reports
 * panning start; later scrolls move the camera and report panning changes. A fling starts a timed
 * camera scroll. The MoveAnimationPoint callbacks onMove and onMoveFinish report panning changes
 * and the end on the main thread. The flinging and flingPending flags are cleared by onMoveFinish
 * or by a touch-down while pending.
 */
package com.brisavik.knsdk.gesture

import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.animation2.MapTouchHandler
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.map.knmaprenderer.MoveAnimationPoint
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.TouchType
import com.brisavik.knsdk.map.knmapview.idl.OnKNMoveCameraListener
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.max

/**
 * MapView에서 터치 상호 생긴 이벤트들 처리
 * 지도 Move control : scroll, fling
 */
class MapGestureHandler : GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, OnKNMoveCameraListener, MoveAnimationPoint {

    private var bind: AbstractMapRenderer? = null
    private var mapView: KNMapView? = null
    /**
     * Counts scroll events in the move phase. It is reset to 0 only when a fling arrives while one
     * is already running.
     */
    private var scrollCount = 0
    /**
     * Set from onFling until onMoveFinish, or until a touch-down while a fling is pending. While
     * it is set, new flings are ignored and the idle-state branch of the first scroll is skipped.
     */
    val flinging = AtomicBoolean(false)
    val flingPending = AtomicBoolean(false)
    private val mapPosition = FloatPoint(0f, 0f)
    private val lastTouchPoint = FloatPoint(0f, 0f)
    /**
     * Reused buffer filled by onMove. It is copied into worldPoint before posting, so a later
     * onMove cannot change a value already queued for the listener.
     */
    private val mapPoint = FloatPoint(0f, 0f)
    /**
     * Stays -1 until bind reads the device's scaled maximum fling velocity; startFling divides by
     * it.
     */
    private var maxFlingVelocity = -1

    fun bind (renderer: AbstractMapRenderer?, mapView: KNMapView?) {
        bind = renderer
        this.mapView = mapView
        this.mapView?.run {
            maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity
            // Installs the selector that the tap and long-press handlers dispatch to.
            knMapControlManager?.knObjectSelector = MapTouchHandler(this, knMapControlManager)
        }
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        mapView?.knMapControlManager?.onUpdateRenderer(120)
        mapView?.knMapControlManager?.userLocation?.isFixAngle = false
        mapView?.knMapControlManager?.knObjectSelector?.dispatchTouch(e.x, e.y, TouchType.TOUCH_SINGLE_TAP)

        mapView?.knMapControlManager?.onUpdateRenderer(60)
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return false
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        mapView?.knMapControlManager?.onUpdateRenderer(120)
        mapView?.knMapControlManager?.userLocation?.isFixAngle = false

        mapView?.knMapControlManager?.knObjectSelector?.dispatchTouch(
            e.x,
            e.y,
            TouchType.TOUCH_DOUBLE_TAP
        )

        mapView?.knMapControlManager?.onUpdateRenderer(60)
        return true
    }

    override fun onDown(e: MotionEvent): Boolean {
        mapView?.setCameraOnDown()

        // A touch during a pending fling clears both flags, so the next scroll can start panning
        // from idle.
        if (flingPending.get()) {
            flingPending.set(false)
            flinging.set(false)
        }

        mapView?.userLocation?.isFixAngle = false
        return true
    }

    override fun onShowPress(e: MotionEvent) {}
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    /**
     * 스크롤(패닝) 처리.
     */
    override fun onScroll(event: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        val kmapview = mapView
        val bindRenderer = bind
        if (kmapview != null && kmapview.touchEnable[kmapview.MOVE_GESTURE_ENABLE] && kmapview.usePanningGesture
        ) {
            // && binds tighter than ||, so this reads: one-point down, or (idle and not flinging
            // and upToTouchType one-point).
            if (kmapview.knMapControlManager?.nowTouchType == TouchType.TOUCH_DOWN_ONE_POINT || kmapview.knMapControlManager?.nowTouchType == TouchType.TOUCH_IDLE && !flinging.get() && kmapview.knMapControlManager?.upToTouchType == TouchType.TOUCH_DOWN_ONE_POINT) {

                val currentPoint = FloatPoint(event?.x ?: 0F, event?.y ?: 0F)
                val mapPosition = FloatPoint(0f, 0f)
                if (bindRenderer != null) {
                    AbstractMapRenderer.screenToWorld(bindRenderer, currentPoint.x, currentPoint.y, mapPosition, true, 24)
                }
                // Cancels any running camera animation so the drag starts from the current camera.
                kmapview.knMapControlManager?.knAnimateCamera?.cancel()
                kmapview.knMapControlManager?.mapViewEventListener?.onPanningStarted(
                    kmapview,
                    IntPoint(currentPoint.x.toInt(), currentPoint.y.toInt()),
                    mapPosition
                )
                // This first event only arms panning; the camera moves from the next onScroll on.
                kmapview.knMapControlManager?.nowTouchType = TouchType.TOUCH_FLING_MOVE
                mapView?.knMapControlManager?.userLocation?.isFixAngle = false
                return true
            }
            if (kmapview.knMapControlManager?.nowTouchType == TouchType.TOUCH_FLING_MOVE || kmapview.knMapControlManager?.nowTouchType == TouchType.TOUCH_SCROLL_MOVE) {
                kmapview.setCameraForScroll(event, e2)
                mapView?.knMapControlManager?.userLocation?.isFixAngle = false
                ++scrollCount

                // Example: on the second move event, distances of 4 and -3 switch to scroll-move,
                // while 12 on either axis keeps fling-move.
                if (scrollCount >= 2 && abs(distanceX) < 10f && abs(distanceY) < 10f) {
                    kmapview.knMapControlManager?.nowTouchType = TouchType.TOUCH_SCROLL_MOVE
                }
                val currentPoint = FloatPoint(event?.x ?: 0F, event?.y ?: 0F)
                val mapPosition = FloatPoint(0f, 0f)
                val kmapviewUtils = kmapview.knDipUtils
                // Without utils, with margins disabled or with no renderer, the reported world
                // position stays (0,0).
                if (kmapviewUtils != null && !kmapviewUtils.marginDisabled && bindRenderer != null) {
                    AbstractMapRenderer.screenToWorld(
                        bindRenderer,
                        currentPoint.x,
                        currentPoint.y,
                        mapPosition,
                        true,
                        24
                    )
                }
                kmapview.knMapControlManager?.mapViewEventListener?.onPanningChanging(
                    kmapview,
                    IntPoint(currentPoint.x.toInt(), currentPoint.y.toInt()),
                    mapPosition
                )
            }
        }
        // Returns true even when panning is disabled or the touch type matched neither branch.
        return true
    }

    override fun onLongPress(event: MotionEvent) {
        val ctrl = mapView?.knMapControlManager
        val userLocation = ctrl?.userLocation
        val cnt = ctrl?.touchEventPointCount ?: 0

        userLocation?.isFixAngle = false
        // A missing control manager counts as zero points, so the long press is still dispatched.
        if (cnt < 2) {
            mapView?.knMapControlManager?.onUpdateRenderer(120)
            mapView?.knMapControlManager?.knObjectSelector?.dispatchTouch(
                event.x,
                event.y,
                TouchType.TOUCH_LONG_PRESS
            )

            mapView?.knMapControlManager?.onUpdateRenderer(60)
        }
    }

    override fun onFling(
        event: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        val kmapview = mapView
        if (kmapview != null) {
            // When gestures are disabled, the fling is consumed without moving the camera.
            if (!kmapview.touchEnable[kmapview.MOVE_GESTURE_ENABLE] || !kmapview.usePanningGesture) return true
            // A second fling during a running one is dropped and only resets scrollCount.
            if (flinging.get()) {
                scrollCount = 0
                return true
            }
            kmapview.knMapControlManager?.nowTouchType = TouchType.TOUCH_FLING_MOVE
            flinging.set(true)
            flingPending.set(true)
            startFling(event, e2, velocityX, velocityY)
            return false
        }
        return false
    }

    private fun startFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ) {
        val kmapview = mapView ?: return
        val bindRenderer = bind ?: return
        // Example: with a maximum of 8000, velocities 4000 and -2000 give max(5, 2.5) = 5, which
        // the next line shrinks by the platform scroll friction.
        var scaleV =
            max(abs(velocityX / maxFlingVelocity) * 10, abs(velocityY / maxFlingVelocity) * 10)
        scaleV *= 1 - ViewConfiguration.getScrollFriction()
        val e1MapPosition = FloatPoint(0f, 0f)
        AbstractMapRenderer.screenToWorld(bindRenderer, e1?.x ?: 0f, e1?.y ?: 0f, e1MapPosition, true, 24)
        val e2MapPosition = FloatPoint(0f, 0f)
        AbstractMapRenderer.screenToWorld(bindRenderer, e2.x, e2.y, e2MapPosition, true, 24)

        // distance is the world-space delta between the gesture's start and end, and vel is the
        // screen-space delta, both scaled by scaleV. A missing start event counts as (0,0).
        val distance = FloatPoint((e2MapPosition.x - e1MapPosition.x) * scaleV, (e2MapPosition.y - e1MapPosition.y) * scaleV)
        val vel = FloatPoint((e2.x - (e1?.x ?: 0f)) * scaleV, (e2.y - (e1?.y ?: 0f)) * scaleV)

        // Runs the camera scroll for 800 ms at KNSDK.FLING_FPS.
        kmapview.setCameraForScroll(800L, KNSDK.FLING_FPS, distance, vel)

        val currentPoint = FloatPoint(e1?.x ?: 0F, e1?.y ?: 0F)
        val mapPosition = FloatPoint(0f, 0f)
        AbstractMapRenderer.screenToWorld(bindRenderer, currentPoint.x, currentPoint.y, mapPosition, true, 24)
        // Posted to the main thread. Panning start is reported only unless the state is already
        // fling-move with upToTouchType idle.
        Handler(Looper.getMainLooper()).post {
            if (kmapview.knMapControlManager?.nowTouchType != TouchType.TOUCH_FLING_MOVE || kmapview.knMapControlManager?.upToTouchType != TouchType.TOUCH_IDLE) {
                kmapview.knMapControlManager?.mapViewEventListener?.onPanningStarted(
                    kmapview,
                    IntPoint(currentPoint.x.toInt(), currentPoint.y.toInt()),
                    mapPosition
                )
            }
        }
    }

    override fun onMove(point: FloatPoint, currentCount: Int) {
        val kmapview = mapView ?: return
        // Set before the renderer check, so the touch type updates even without a bound renderer.
        kmapview.knMapControlManager?.nowTouchType = TouchType.TOUCH_FLING_MOVE
        val bindRenderer = bind ?: return
        mapView?.knMapControlManager?.userLocation?.isFixAngle = false
        AbstractMapRenderer.screenToWorld(bindRenderer, point.x, point.y, mapPoint)
        val worldPoint = FloatPoint(mapPoint.x, mapPoint.y)
        // The listener always receives this on the main thread, whichever thread calls onMove.
        Handler(Looper.getMainLooper()).post {
            kmapview.knMapControlManager?.mapViewEventListener?.onPanningChanging(
                kmapview, com.brisavik.knsdk.common.util.IntPoint(
                    lastTouchPoint.x.toInt(), lastTouchPoint.y.toInt()
                ), worldPoint
            )
        }
    }

    override fun onMoveFinish() {
        Handler(Looper.getMainLooper()).post {
            val kmapview = mapView
            if (kmapview != null) {
                val nowTouchType = kmapview.knMapControlManager?.nowTouchType
                // Only a non-idle state that is not already FLING_END reports the end. The type
                // becomes FLING_END during the callback and idle after it, so the end is reported
                // once.
                if (nowTouchType != TouchType.TOUCH_IDLE) {
                    if (kmapview.knMapControlManager?.nowTouchType != TouchType.TOUCH_FLING_END) {
                        kmapview.knMapControlManager?.nowTouchType = TouchType.TOUCH_FLING_END
                        kmapview.knMapControlManager?.mapViewEventListener?.onPanningEnded(
                            kmapview,
                            com.brisavik.knsdk.common.util.IntPoint(
                                lastTouchPoint.x.toInt(),
                                lastTouchPoint.y.toInt()
                            ), mapPosition
                        )
                        kmapview.knMapControlManager?.nowTouchType = TouchType.TOUCH_IDLE
                    }
                }
            }
            // The flags are cleared after the posted check, even when no map view is bound.
            flinging.set(false)
            flingPending.set(false)
        }
    }
}
