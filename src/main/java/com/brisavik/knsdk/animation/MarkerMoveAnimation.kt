/*
 * Moves a map marker toward a target point in up to 60 equal steps paced by coroutine delays, then
 * snaps it onto the target. The marker's animating flag is shared state: it is cleared at start
 * and checked after each wait, so setting it elsewhere aborts the run. The loop also sets it after
 * the final snap, which ends the run. The finally block then requests a render and notifies the
 * marker's observer.
 */
package com.brisavik.knsdk.animation

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import kotlinx.coroutines.delay

internal class MarkerMoveAnimation(private val maxDurationMillis: Long, private val stepSize: Float, private val marker: KNMapMarker, private val targetPoint: FloatPoint) {
    suspend fun animate() {
        try {
            var stretch = 1.5
            var currentRenderOffset = FloatPoint()

            val currentTimeMillis = System.currentTimeMillis()
            // Target period of each frame: with maxDurationMillis 1000 and stepSize 10 it is (990
            // / 10) * 1.5 = 148 ms.
            val durationMillis = (((maxDurationMillis.toFloat() - stepSize)/ stepSize)*stretch).toLong()
            val startX = marker.coordinate.x
            val startY = marker.coordinate.y
            // A target coordinate of exactly 0.0f leaves that axis unmoved.
            val xPos: Float = if (targetPoint.x == 0.0f) 0.0f else targetPoint.x - startX
            val yPos: Float = if (targetPoint.y == 0.0f) 0.0f else targetPoint.y - startY
            // Per-frame increment: moving x from 100 toward 200 with stepSize 10 adds 10 each
            // frame, so frame k sits at 100 + 10k.
            val renderX = xPos / stepSize
            val renderY = yPos / stepSize
            val isNegativeX = xPos < 0.0f
            val isNegativeY = yPos < 0.0f
            marker.animating = false
            var count = 1
            // the first wait is measured against the start timestamp itself
            var sleepTime: Long = currentTimeMillis
            while (true) {
                if (marker.animating) {
                    break
                }
                if (marker.animating) {
                    marker.renderUpdateCommand?.onUpdateRenderer(480)
                    throw Exception("over run")
                }

                // Waits only the part of the period that the previous frame's work did not use,
                // and does not wait at all if that work ran longer.
                val millis: Long = if (sleepTime > durationMillis) 0 else durationMillis - sleepTime
                delay(millis)

                val frameStartMillis = System.currentTimeMillis()
                if (marker.animating) {
                    marker.renderUpdateCommand?.onUpdateRenderer(480)
                    throw Exception("over run")
                }

                val currentPoint = FloatPoint((count * renderX) + startX, (count * renderY) + startY)
                if (currentRenderOffset.x == 0.0f) {

                    currentRenderOffset = currentPoint
                    marker.coordinate = currentPoint
                } else {
                    val diff = currentPoint.minus(currentRenderOffset)
                    val unitX = diff.x == 0.0f
                    val unitY = diff.y == 0.0f
                    val changeValueX = diff.x < 0.0f
                    val changeValueY = diff.y < 0.0f

                    // A later frame is applied only if, on every axis it moves along, it moves the
                    // same way as the whole trip.
                    val negativeXDiffrence = !unitX && changeValueX != isNegativeX
                    val negativeYDiffrence = !unitY && changeValueY != isNegativeY

                    if (!negativeXDiffrence && !negativeYDiffrence) {
                        currentRenderOffset = currentPoint
                        marker.coordinate = currentPoint
                    }
                }
                // After frame 60 the marker is put on the target and animating is set, so the next
                // pass breaks out at the top.
                count++
                if (count > 60) {
                    marker.animating = true
                    marker.coordinate = targetPoint
                    count--
                }
                sleepTime = System.currentTimeMillis() - frameStartMillis
            }
        } catch (e: Exception) {
            // an interrupted animation ends quietly
        } finally {
            marker.renderUpdateCommand?.onUpdateRenderer(480)
            marker.markerActionObserver?.finishMoveMarker(marker)
        }
    }
}
