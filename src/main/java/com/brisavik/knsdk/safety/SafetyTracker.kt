/*
 * Tracks one safety point against successive GPS fixes and reports its state. Each valid fix is
 * tested against a box around the point and a warning segment leading into it along the point's
 * stored angle, and the raw result is then debounced with count. Released is terminal: once it is
 * set, update returns it unchanged.
 */
package com.brisavik.knsdk.safety

import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.common.util.PointProjector
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.download2.IntLine
import com.brisavik.knsdk.guidance.knsafetyguidance.KNSCSafetyState

internal class SafetyTracker(safety: SafetySectionGroup) {
    val safety: SafetyPoint
    var state: KNSCSafetyState
    var count = 0

    init {
        this.safety = safety
        this.state = KNSCSafetyState.KNSCSafetyState_Init
    }

    fun update(aGpsData: KNGPSData): KNSCSafetyState {
        GeometryUtil.distanceOfNumbers(aGpsData.pos.x, aGpsData.pos.y, this.safety.location.pos.x, this.safety.location.pos.y)

        if (this.state !== KNSCSafetyState.KNSCSafetyState_Released) {
            when (this.safety.type) {
                1 -> this.updateState(aGpsData)
                5 -> this.updateState(aGpsData)
                else -> this.updateState(aGpsData)
            }
        }

        return this.state
    }

    private fun updateState(data: KNGPSData) {
        // Invalid fixes leave both state and count untouched.
        if (!data.valid) {
            return
        }

        var candidate: KNSCSafetyState = KNSCSafetyState.KNSCSafetyState_OutOfSight

        val gpsPointIdx: IntPoint = data.intPos
        val ownAngle: Int = data.angle

        val warningEarlyMeters = 40
        val occlusionMeters = 100

        // The ranges grow with speed. Example: speed 60 gives a warning range of 155 and an
        // occlusion range of 195, and the box reaches 195 on each side of the point.
        val warningRange: Int = (data.speed shr 1) + 125
        val occlusionRange: Int = (data.speed shr 1) + occlusionMeters + 65

        val checkMBR: MBR = MBR(
                IntPoint(this.safety.location.pos.x - occlusionRange, this.safety.location.pos.y - occlusionRange),
                IntPoint(this.safety.location.pos.x + occlusionRange, this.safety.location.pos.y + occlusionRange))

        if (GeometryUtil.containsIntPoint(checkMBR, gpsPointIdx)) {
            // 오른쪽 포인트
            val lastAngle: Int = this.safety.location.idx
            val origin = IntPoint(0, 0)
            // The stored index serves as an angle in 0..359, and cosine is read as sine shifted by
            // 90 degrees. The table covers 0..179, and the second half is negated. The product is
            // shifted right by 10 because multiplication binds tighter than the infix shr.
            val sinIndex = (lastAngle + 360) % 360
            val cosIndex = (lastAngle + 450) % 360
            val rightWarningPoint = IntPoint(
                    origin.x + ((if (sinIndex < 180) GeometryUtil.sineTable[sinIndex] else -GeometryUtil.sineTable[lastAngle - 180]) * warningRange shr 10),
                    origin.y + ((if (cosIndex < 180) GeometryUtil.sineTable[cosIndex] else -GeometryUtil.sineTable[lastAngle - 90]) * warningRange shr 10))

            val gpsPoint = IntPoint(data.pos.x.toInt(), data.pos.y.toInt())
            // The segment runs warningRange back from the point against its angle and ends at the
            // point. A fix counts only if projector.distance is below 40.
            val section = IntLine(IntPoint(this.safety.location.pos.x - rightWarningPoint.x, this.safety.location.pos.y - rightWarningPoint.y), (IntPoint(this.safety.location.pos.x, this.safety.location.pos.y)))
            val projector = PointProjector()
            projector.project(gpsPoint, section)

            if (projector.distance < warningEarlyMeters) {
                val leftAngle = (this.safety.location.idx + 330) % 360
                val rightAngle = (this.safety.location.idx + 390) % 360

                // True when the heading is more than 30 degrees from the point's angle, covering
                // both wrap cases. Example: angle 10 gives bounds 340 and 40, so heading 90 yields
                // InSight and heading 20 falls through to the projection position.
                val inSafetyAngle = if (leftAngle < rightAngle) (ownAngle < leftAngle || ownAngle > rightAngle) else (ownAngle > rightAngle && ownAngle < leftAngle)

                candidate = if (inSafetyAngle) {
                    KNSCSafetyState.KNSCSafetyState_InSight
                } else {
                    when (projector.position) {
                        0 -> KNSCSafetyState.KNSCSafetyState_ReadyToCatch
                        1 -> KNSCSafetyState.KNSCSafetyState_Catched

                        else -> KNSCSafetyState.KNSCSafetyState_Released
                    }
                }
            }

        }

        // A raw catch becomes Catched only once count has reached 3. Example from count 0: four
        // Catched fixes report ReadyToCatch three times, then Catched. After that, Catched holds
        // through up to count later misses.
        if (candidate === KNSCSafetyState.KNSCSafetyState_OutOfSight || candidate === KNSCSafetyState.KNSCSafetyState_InSight) {
            if (this.state === KNSCSafetyState.KNSCSafetyState_Catched && this.count > 0) {
                --this.count
                candidate = KNSCSafetyState.KNSCSafetyState_Catched
            }
        } else if (candidate === KNSCSafetyState.KNSCSafetyState_ReadyToCatch) {
            if (this.count < 3) {
                ++count
            }
        } else if (candidate === KNSCSafetyState.KNSCSafetyState_Catched) {
            if (this.count < 3) {
                ++this.count
                candidate = KNSCSafetyState.KNSCSafetyState_ReadyToCatch
            }
        }

        this.state = candidate
    }
}
