/*
 * Tracks the length of a touch segment from a start point to a current point and smooths how that
 * length changes between calls. The first updateTrack call records the points and length and sets
 * the average to zero. Each later call compares the new length with the stored one, folds the
 * difference into smoothedDelta, then stores the new points and length for the next comparison.
 */
package com.brisavik.knsdk.gesture

import com.brisavik.knsdk.camera2.CameraAnimator
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.map.knmaprenderer.renderer.idl.KNMapControlManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.math.sqrt

internal class TouchMotionTracker(
    coroutineDispatcher: CoroutineDispatcher,
    val controlManager: KNMapControlManager
) : CameraAnimator(coroutineDispatcher) {

    val trackedPoint = FloatPoint()

    var startX: Float = 0f
    var startY: Float = 0f

    var currentX: Float = 0f
    var currentY: Float = 0f

    var segmentDistance: Float = 0f

    var smoothedDelta: Float = 0f

    var maxDelta: Float = 0f
    var minDelta: Float = 0f

    var isTracking: Boolean = false

    @Volatile
    var zoomLevelLimit: Float = 4500f

    fun updateTrack(startX: Float, startY: Float, currentX: Float, currentY: Float) {
        if (!isTracking) {
            this.startX = startX
            this.startY = startY
            this.currentX = currentX
            this.currentY = currentY

            val dx = currentX - startX
            val dy = currentY - startY
            segmentDistance = sqrt(dx * dx + dy * dy)
            smoothedDelta = 0f
            isTracking = true
        } else {
            val dx = currentX - startX
            val dy = currentY - startY
            val distance = sqrt(dx * dx + dy * dy)

            // For example, a stored length of 10 and a new length of 14 give a delta of 4, so
            // smoothedDelta goes from 0 to 0.25 * 4 = 1; a next length of 18 makes it 0.75 + 1 =
            // 1.75.
            val delta = distance - segmentDistance

            // 거리 변화량의 지수 이동 평균
            smoothedDelta = 0.75f * smoothedDelta + 0.25f * delta

            this.startX = startX
            this.startY = startY
            this.currentX = currentX
            this.currentY = currentY
            this.segmentDistance = distance
        }
    }
}
