/*
 * A camera safety point. The constructor splits the signed limit into a positive speedLimit and a
 * variable-limit flag, and setViolationWithSpeed compares a speed against that limit to set
 * onViolation.
 */
package com.brisavik.knsdk.guidance.knguidance.safetyguide.objects

import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

open class KNSafety_Camera constructor(
        aLocation: KNLocation,
        aCode: KNSafetyCode,
        aSafetyId: Int,
        aSpeedLimit: Int
    ): KNSafety( aLocation, aCode, aSafetyId) {

    var onViolation: Boolean = false
        internal set

    /**
     * 제한속도. 속도가 변동하는 구간의 경우 생성자에 음수로 전달되며, 절댓값으로 저장됨
     */
    var speedLimit: Int = Math.abs(aSpeedLimit)
    var isVariableSpeedLimit: Boolean = (aSpeedLimit < 0)

    override fun safetyType(): KNSafetyType {
        return KNSafetyType.KNSafetyType_Camera
    }

    internal open fun setViolationWithSpeed(aSpeed: Int) {
        // Strictly greater: a speed of 80 with limit 80 is no violation, but 81 is.
        onViolation = aSpeed > speedLimit
    }

    override fun toString(): String {
        return "Camera(" + code + ") : pos(" + location.pos.x + ", " + location.pos.y + "), limit(" + speedLimit + "), violation(" + onViolation + ")"
    }
}
