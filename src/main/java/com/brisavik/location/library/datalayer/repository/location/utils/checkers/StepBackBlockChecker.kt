/*
 * Suppresses short backward jumps. When a fix moves opposite to its own bearing within 1000 ms of
 * the last accepted fix, its coordinates are replaced with that fix's. This happens at most twice
 * in a row; after that a reversed fix is accepted and the counter resets. Blocked fixes never
 * become previousLocation.
 */
package com.brisavik.location.library.datalayer.repository.location.utils.checkers

import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.datalayer.repository.location.utils.extension.KNKATEC
import kotlin.math.abs
import kotlin.math.atan2

class StepBackBlockChecker {
    private var previousLocation: KMLocation? = null
    private var stepBackCount = 0
    private val maxStepBacks = 2

    fun block(loc: KMLocation): KMLocation {
        previousLocation?.let { prev ->
            val currentPoint = KNKATEC.WGS84ToKATEC(loc.longitude, loc.latitude)
            val previousPoint = KNKATEC.WGS84ToKATEC(prev.longitude, prev.latitude)

            val bearing = loc.bearing

            // 이동 방향 계산
            val dx = currentPoint.x - previousPoint.x
            val dy = currentPoint.y - previousPoint.y
            val radians = atan2(dy, dx)
            // Turns the math angle into a compass-style bearing with +y as 0 and +x as 90. For
            // example, dx 0 and dy 5 give atan2 of 90 degrees and a moveBearing of 0.
            var moveBearing = -Math.toDegrees(radians) + 90
            moveBearing = ((moveBearing % 360) + 360) % 360

            // A fix at the same plane point returns without becoming previousLocation and without
            // resetting stepBackCount.
            if (currentPoint.x == previousPoint.x && currentPoint.y == previousPoint.y) {
                return loc
            }

            // The difference is not wrapped around 360. So moveBearing 10 against bearing 190
            // gives 180 and counts as reverse.
            val bearingDiff = abs(moveBearing - bearing)
            val isReverse = bearingDiff > 150 && bearingDiff < 210

            // 액션 결정
            val shouldBlockStepBack = isReverse && stepBackCount < maxStepBacks
            val timeDiff = abs(loc.measurementUpdateSystemTime - prev.measurementUpdateSystemTime)

            if (shouldBlockStepBack && timeDiff < 1000) {
                stepBackCount++
                loc.latitude = prev.latitude
                loc.longitude = prev.longitude
                return loc
            }
        }

        previousLocation = loc
        stepBackCount = 0
        return loc
    }

}
