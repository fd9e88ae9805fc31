/*
 * Runs a zoom fling on the camera. It seeds a speed (maxDelta) and a direction (minDelta) from the
 * tracker's smoothed delta, and takes a pivot point from the tracker. It then scales the camera
 * around that pivot once per pass, by a factor that grows with the elapsed time. The speed decays
 * each pass until it is nearly zero, tracking stops, or the job is cleared or cancelled. On every
 * exit it clears the tracking flag, calls onFinish and drops the job reference.
 */
package com.brisavik.knsdk.camera2

import com.brisavik.knsdk.gesture.TouchMotionTracker

import kotlin.math.abs
import kotlin.math.sign
import kotlin.math.sqrt

internal class CameraZoomAnimation(private val animator: CameraAnimator) {
    fun animate() {
        // The animator must also be a TouchMotionTracker, or this cast throws.
        val tracker = animator as TouchMotionTracker
        val knControlManager = tracker.controlManager
        if (knControlManager != null) {
            if (!tracker.isTracking) {
                tracker.maxDelta = 0.0f
                tracker.minDelta = 1.0f
            } else {
                // The speed is limited to 0..100. The direction is the sign of the smoothed delta,
                // and falls back to 1 when the speed is near zero, because a sign of 0 would leave
                // the scale stuck at 1.
                tracker.maxDelta = abs(tracker.smoothedDelta).coerceIn(0.0f, 100.0f)
                tracker.minDelta = if (tracker.maxDelta < 1e-06f) 1.0f else tracker.smoothedDelta.sign
                // The pivot is the midpoint between the start and current touch positions.
                tracker.trackedPoint.x = (tracker.startX + tracker.currentX) * 0.5f
                tracker.trackedPoint.y = (tracker.startY + tracker.currentY) * 0.5f
            }
        }

        var lastUpdateTime: Long? = null
        while (true) {
            val job = animator.animationJob
            if (job == null || job.isCancelled) {
                break
            }
            val currentTime = System.currentTimeMillis()
            // The first pass only records the time, so each scale step has a real elapsed
            // interval.
            if (lastUpdateTime != null) {
                val control = tracker.controlManager
                if (control == null || !tracker.isTracking) {
                    break
                }
                val deltaTime = (currentTime - lastUpdateTime).toFloat()
                // For example, speed 50 over 16 ms gives 0.08, so the scale is 1.08 when zooming
                // in or 0.92 when zooming out. The cap of 0.99 keeps the factor between 0.01 and
                // 1.99.
                val deltaFrac = (tracker.maxDelta * 0.0001f * deltaTime).coerceIn(0.0f, 0.99f)
                // Stops any running camera animation so it does not compete with this scale step.
                control.knAnimateCamera.cancel()
                control.setCameraForScale(
                    tracker.trackedPoint.x,
                    tracker.trackedPoint.y,
                    tracker.minDelta * deltaFrac + 1.0f
                )
                // The update works like v² = v0² − 2·a·d. With speed 50, zoomLevelLimit 10 and a
                // fraction of 0.08: 2500 − 1.6 = 2498.4, whose root is about 49.98.
                val maxDelta = tracker.maxDelta
                // Decelerate the zoom velocity each frame
                val newMaxDelta = maxDelta * maxDelta - tracker.zoomLevelLimit * 2.0f * deltaFrac
                tracker.maxDelta = newMaxDelta
                // On this exit, maxDelta keeps the squared value, not its root.
                if (newMaxDelta < 0.01f) {
                    break
                }
                tracker.maxDelta = sqrt(newMaxDelta)
            }
            lastUpdateTime = currentTime
        }

        tracker.isTracking = false
        animator.onFinish?.invoke()
        animator.animationJob = null
    }
}
