/*
 * Turns two-finger scroll events on a KNMapView into either a tilt (pitch) change or a rotation
 * (bearing) change. A gesture is identified by its down time. During its first eight scroll
 * events, each event whose vertical finger motion passes the tilt filter votes for tilt, and
 * otherwise an accepted change in the angle between the fingers votes for rotate. On the ninth
 * event the larger vote fixes the mode and fires the matching start callback. Later events move
 * the camera and post change callbacks to the main looper, so one instance must see a gesture's
 * events in order.
 */
package com.brisavik.knsdk.gesture

import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.TouchType
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil

/**
 * Holds per-gesture state in its fields and does all of its work in onScroll.
 */
class MapGestureListener(private val mapView: KNMapView) : GestureDetector.OnGestureListener {
    /**
     * Counts the events seen in the current gesture; the mode is chosen when this reaches 8.
     */
    private var scrollCount = 0
    /**
     * Rotate and tilt votes collected while the mode is still undecided.
     */
    private var rotateCount = 0
    private var tiltCount = 0
    /**
     * -1 means undecided, 0 tilt, 1 rotate, and 2 a tie, after which events leave the camera
     * unchanged.
     */
    private var gestureMode = -1
    /**
     * Angle of the finger line at the previous event, in degrees within [0, 360).
     */
    private var previousAngle = 0.0f
    private var gestureDownTime = -1L
    /**
     * Indices 0–1 hold the position from onDown and indices 2–3 the second pointer's first
     * position in the gesture; 0 at index 2 means that position is not captured yet.
     */
    private val downPoints = FloatArray(4)
    private val pointBuffer = FloatArray(4)
    /**
     * Y of each finger at the previous event, so each tilt step is measured per event.
     */
    private val tiltAnchor = FloatArray(2)
    private val thresholds = RotateMotionProperties()
    private val tiltActive = AtomicBoolean(false)

    override fun onDown(e: MotionEvent): Boolean {
        downPoints[0] = e.x
        downPoints[1] = e.y
        return true
    }

    override fun onShowPress(e: MotionEvent) {}

    override fun onSingleTapUp(e: MotionEvent): Boolean = true

    /**
     * Returns true on every path. e2 must carry at least two pointers, since pointer indices 0 and
     * 1 are read.
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // The view passes only two-finger events here, so onDown never comes: a new down time
        // starts a new gesture, which votes afresh.
        if (e2.downTime != gestureDownTime) {
            gestureDownTime = e2.downTime
            scrollCount = 0
            rotateCount = 0
            tiltCount = 0
            gestureMode = -1
            previousAngle = 0.0f
            downPoints[2] = 0.0f
            downPoints[3] = 0.0f
        }
        // After the first scroll events, decide whether this is a tilt or a rotate gesture
        if (scrollCount == 8) {
            // The start callback gets the midpoint of the first and current event positions, and a
            // null e1 counts as (0, 0).
            val midX = ((e2.x + (e1?.x ?: 0.0f)) * 0.5f).toInt()
            val midY = ((e2.y + (e1?.y ?: 0.0f)) * 0.5f).toInt()
            // Tilt needs strictly more votes than rotate and rotate strictly more than tilt, so a
            // tie falls to mode 2.
            when {
                tiltCount > rotateCount -> {
                    gestureMode = 0
                    tiltActive.set(true)
                    mapView.knMapControlManager?.userLocation?.isFixAngle = false
                    mapView.knMapControlManager?.mapViewEventListener?.onTiltStarted(
                        mapView,
                        IntPoint(midX, midY),
                        mapView.currentCamera.pitch
                    )
                }

                rotateCount >= 0 && tiltCount < rotateCount -> {
                    gestureMode = 1
                    tiltActive.set(false)
                    mapView.knMapControlManager?.userLocation?.isFixAngle = false
                    mapView.knMapControlManager?.mapViewEventListener?.onBearingStarted(
                        mapView,
                        IntPoint(midX, midY),
                        mapView.currentCamera.yawDegree
                    )
                }

                else -> {
                    gestureMode = 2
                    tiltActive.set(false)
                }
            }
        }
        scrollCount++
        val coords = FloatArray(4)
        // coords ends up as x1, y1, x2, y2 for the first two pointers.
        for (index in 0..1) {
            val pointerId = e2.getPointerId(index)
            val pointerIndex = e2.findPointerIndex(pointerId)
            coords[index * 2] = e2.getX(pointerIndex)
            coords[index * 2 + 1] = e2.getY(pointerIndex)
        }
        val scaleFactor = if (mapView.knMapControlManager?.mapCamera?.value != null) {
            val scale = mapView.knMapControlManager?.mapCamera!!.value!!.mapScale
            val threshold = 2000
            // Multiplying and dividing by 10000 cancel, so this is mapScale / 2000 rounded half to
            // even: a scale of 5000 gives 2.5, then 2.0.
            Math.rint((scale / threshold * 10000.0f / 10000.0f).toDouble()).toFloat()
        } else {
            0.0f
        }
        // The reset at a new down time zeroed these, so the second finger's first position is
        // captured once per gesture.
        if (downPoints[2] == 0.0f) {
            downPoints[2] = coords[2]
            downPoints[3] = coords[3]
        }
        val currentCamera = mapView.knMapControlManager?.mapCamera?.value
        // Tilt is considered only when mapScale is at or below motionLimitScaleValue.
        val zoomBelowLimit = currentCamera != null && currentCamera.mapScale <= thresholds.motionLimitScaleValue
        val cameraChange = (if (gestureMode == -1 || gestureMode == 0) {
            when {
                currentCamera != null && zoomBelowLimit -> {
                    val moveXNow = coords[0]
                    val moveYNow = coords[1]
                    val moveXPrev = coords[2]
                    val moveYPrev = coords[3]
                    // Once tilt mode is set, the horizontal drift check is skipped, so sideways
                    // motion no longer cancels tilt steps.
                    val motionFilter = gestureMode == 0
                    val movedX = abs(moveXNow.toDouble() - downPoints[0]).toFloat()
                    val movedXPrev = abs(moveXPrev.toDouble() - downPoints[2]).toFloat()
                    val yNowLess = moveYNow < downPoints[1]
                    val changed = (moveYNow - downPoints[1])
                    val yChanged = changed != 0.0f
                    val yMinusLess = moveYPrev < downPoints[3]
                    val miniDelta = (moveYPrev - downPoints[3])
                    val minusChanged = miniDelta != 0.0f
                    val rawZoomPos = thresholds.cameraXCoordinateMoveFilter
                    // Both fingers must be on the same vertical side of their start positions:
                    // both above it, or neither.
                    val sameChange = (yNowLess && yChanged) == (yMinusLess && minusChanged)
                    val isValidMotion = motionFilter || (movedX <= rawZoomPos && movedXPrev <= rawZoomPos)
                    val finalMotionType = if (isValidMotion && sameChange) true else false
                    // Uses the finger lower on screen and its upward step since the last event.
                    // Steps under half of cameraMaxRadian pass unchanged, and larger ones are
                    // squared and divided by cameraMaxRadian, so with a limit of 20 a step of 15
                    // becomes 11.25.
                    val tiltScale = if (moveYNow > moveYPrev) {
                        var p = tiltAnchor[0].toDouble() - moveYNow
                        if (p < (thresholds.cameraMaxRadian / 2.0f)) {
                            p
                        } else {
                            p * p / thresholds.cameraMaxRadian
                        }
                    } else {
                        var p = tiltAnchor[1].toDouble() - moveYPrev
                        if (p < (thresholds.cameraMaxRadian / 2.0f)) {
                            p
                        } else {
                            p * (p / thresholds.cameraMaxRadian)
                        }
                    }
                    // The anchors update on every event, even a rejected one, so the next step
                    // starts from here.
                    tiltAnchor[0] = moveYNow
                    tiltAnchor[1] = moveYPrev
                    // A step is kept only if its size lies within [marginOfErrorValue,
                    // cameraMaxRadian].
                    val pitchValue = if (finalMotionType) {
                        val acceptable =
                            thresholds.marginOfErrorValue <= abs(tiltScale) && abs(tiltScale) <= thresholds.cameraMaxRadian
                        if (acceptable) tiltScale else 0.0
                    } else {
                        0.0
                    }
                    val tiltValueScaled = pitchValue.toFloat() / 2
                    // With scaleFactor 2 and a margin of 0.5 the halved step must exceed 0.502 to
                    // count.
                    val threshold = scaleFactor / 1000 + thresholds.marginOfErrorValue
                    Pair(tiltValueScaled, (abs(tiltValueScaled) > threshold))
                }

                else -> {
                    Pair(0.0f, false)
                }
            }
        } else {
            Pair(0.0f, false)
        })
        // In tilt mode every event returns here, so rotation is never evaluated. The pitch moves
        // only when both the touch flag and useTiltGesture allow it.
        if (gestureMode == 0) {
            if (mapView.touchEnable[mapView.PITCH_GESTURE_ENABLE] && mapView.useTiltGesture) {
                mapView.pitchToRadianInPos(cameraChange.first, false)
                val midX = 0.5f * (coords[0] + coords[2])
                val midY = 0.5f * (coords[1] + coords[3])
                Handler(Looper.getMainLooper()).post(Runnable {
                    // The callback is skipped if, by the time it runs, both touch types are
                    // TOUCH_IDLE.
                    if (mapView.knMapControlManager?.upToDoubleTapTouchType == TouchType.TOUCH_IDLE && mapView.knMapControlManager?.nowTouchType == TouchType.TOUCH_IDLE) return@Runnable
                    val xInt = midX.toInt()
                    val yInt = midY.toInt()
                    mapView.knMapControlManager?.mapViewEventListener?.onTiltChanging(
                        mapView,
                        IntPoint(xInt, yInt),
                        mapView.currentCamera.pitch
                    )
                })
            }
            return true
        } else if (cameraChange.second) {
            tiltCount++
            return true
        }
        if (gestureMode == -1 || 1 == gestureMode) {
            val x1 = coords[0]
            val y1 = coords[1]
            val x2 = coords[2]
            val y2 = coords[3]
            // atan2(dx, dy) measures the line from finger 1 to finger 2 against the y axis.
            // Normalizing maps -30 to 330 and keeps 45 as 45.
            val rad = atan2(x2.toDouble() - x1, y2.toDouble() - y1)
            val angleNow = Math.toDegrees(rad)
            val normalizedAngle = angleNow + 360.0 * ceil(-angleNow / 360.0)
            val angleDiff = previousAngle - normalizedAngle.toFloat()
            // Handle wrap-around across 0/360 degrees
            val rawRotateAngle = if (abs(angleDiff) > 300.0f) {
                val sign =
                    if (angleDiff < 0.0f) -1 else 1
                angleDiff - 360.0f * sign
            } else {
                angleDiff
            }
            previousAngle = normalizedAngle.toFloat()
            // Steps beyond rotateMaxSensitivity become 0, which can absorb the jump from the reset
            // value 0 on a gesture's first event.
            val finalRotateAngle =
                if (abs(rawRotateAngle) > thresholds.rotateMaxSensitivity) 0.0f else rawRotateAngle
            val filterMarginValue =
                scaleFactor / 1000 + thresholds.marginOfErrorValue

            if (abs(finalRotateAngle) >= filterMarginValue && abs(finalRotateAngle) <= thresholds.rotateMaxSensitivity) {
                if (1 == gestureMode) {
                    if (mapView.touchEnable[mapView.ROTATE_GESTURE_ENABLE] && mapView.useBearingGesture) {
                        // The step is scaled by axisValue with its sign reversed before the camera
                        // turns about the finger midpoint.
                        val rotAngleScaled = finalRotateAngle * (thresholds.axisValue * -1)
                        val midX = 0.5f * (coords[0] + coords[2])
                        val midY = 0.5f * (coords[1] + coords[3])
                        mapView.rotateToCamera(midX, midY, rotAngleScaled, false)
                        Handler(Looper.getMainLooper()).post {
                            val xInt = midX.toInt()
                            val yInt = midY.toInt()
                            mapView.knMapControlManager?.mapViewEventListener?.onBearingChanging(
                                mapView,
                                IntPoint(xInt, yInt),
                                mapView.currentCamera.yawDegree
                            )
                        }
                        return true
                    }
                    // In rotate mode the event is consumed even when rotation is disabled.
                    return true
                }
                // Only reached while undecided, so an accepted angle step votes for rotate.
                rotateCount++
            }
        }
        return true
    }

    override fun onLongPress(e: MotionEvent) {}

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean = true
}
