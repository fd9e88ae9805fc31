/*
 * Animates the user-location marker's position and heading toward a target in up to 60 equal steps
 * paced by coroutine delays. It uses the same pacing, direction check and stop flag as the marker
 * move animation, with isAnimate as the flag. Each frame also adds a fixed angle increment.
 * However the loop ends, the coordinate finishes on the target. The finally block then notifies
 * the event listener before requesting a render.
 */
package com.brisavik.knsdk.animation

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapUserLocation
import kotlinx.coroutines.delay

internal class UserLocationAnimation(private val maxDurationMillis: Long, private val stepSize: Float, private val userLocation: KNMapUserLocation, private val targetPoint: FloatPoint, val targetAngle: Float) {
    suspend fun animate() {
        try {
            var currentRenderOffset = FloatPoint()

            val currentTimeMillis = System.currentTimeMillis()
            // Frame period without the stretch factor: maxDurationMillis 1000 and stepSize 10 give
            // 990 / 10 = 99 ms.
            val durationMillis = (((maxDurationMillis.toFloat() - stepSize)/ stepSize)).toLong()
            val startX = userLocation.coordinate.x
            val startY = userLocation.coordinate.y
            val startAngle = userLocation.angle
            val xPos: Float = if (targetPoint.x == 0.0f) 0.0f else targetPoint.x - startX
            val yPos: Float = if (targetPoint.y == 0.0f) 0.0f else targetPoint.y - startY
            // A targetAngle of -999.0f means no rotation; otherwise the total turn comes from
            // calculateAngle, with the start angle reduced modulo 360.
            val calculateAngle = if (targetAngle == -999.0f) 0.0f else userLocation.calculateAngle(targetAngle, startAngle % 360)
            val renderX = xPos / stepSize
            val renderY = yPos / stepSize
            val renderAngle = calculateAngle / stepSize
            val isNegativeX = xPos < 0.0f
            val isNegativeY = yPos < 0.0f
            userLocation.isAnimate = false
            var count = 1
            // the first wait is measured against the start timestamp itself
            var sleepTime: Long = currentTimeMillis
            while (true) {
                if (userLocation.isAnimate) {
                    break
                }
                if (userLocation.isAnimate) {
                    userLocation.renderUpdateCommand?.onUpdateRenderer(480)
                    throw Exception("over run_1")
                }

                val millis: Long = if (sleepTime > durationMillis) 0 else durationMillis - sleepTime
                delay(millis)

                val frameStartMillis = System.currentTimeMillis()
                if (userLocation.isAnimate) {
                    userLocation.renderUpdateCommand?.onUpdateRenderer(480)
                    throw Exception("over run_2")
                }

                val currentPoint = FloatPoint((count * renderX) + startX, (count * renderY) + startY)
                // The first frame, seen while the stored offset's x is 0.0f, is applied without
                // the direction check.
                if (currentRenderOffset.x == 0.0f) {
                    currentRenderOffset = currentPoint
                    userLocation.coordinate = currentPoint
                } else {
                    val diff = currentPoint.minus(currentRenderOffset)
                    val unitX = diff.x == 0.0f
                    val unitY = diff.y == 0.0f
                    val changeValueX = diff.x < 0.0f
                    val changeValueY = diff.y < 0.0f

                    val negativeXDiffrence = !unitX && changeValueX != isNegativeX
                    val negativeYDiffrence = !unitY && changeValueY != isNegativeY

                    if (!negativeXDiffrence && !negativeYDiffrence) {
                        currentRenderOffset = currentPoint
                        userLocation.coordinate = currentPoint
                    }
                }

                // The angle step is added on every frame, whether the position was applied or
                // rejected, so a full run adds it 60 times. A total of 30 with stepSize 10 gives 3
                // per frame and 180 in all. Only the coordinate is snapped afterward.
                userLocation.appendAngle(renderAngle)
                count++
                if (count > 60) {
                    userLocation.isAnimate = true
                    userLocation.coordinate = targetPoint
                    count--
                }
                sleepTime = System.currentTimeMillis() - frameStartMillis
            }
        } catch (e: Exception) {
            // Any exception, including the cancellation a delay throws when the coroutine is
            // cancelled, still leaves the location on the target.
            userLocation.coordinate = targetPoint
        } finally {
            userLocation.eventListener?.userLocationAnimationEnded(userLocation.mapView, userLocation)
            userLocation.renderUpdateCommand?.onUpdateRenderer(480)
        }
    }
}
