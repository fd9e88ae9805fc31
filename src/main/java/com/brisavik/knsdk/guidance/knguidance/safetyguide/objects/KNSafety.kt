/*
 * Holds one safety point: its location, KNSafetyCode and id, plus whether the vehicle has gone
 * past it. Subclasses override safetyType(), and the two matching methods compare it with another
 * KNSafety or with raw SafetyPoint data.
 */
package com.brisavik.knsdk.guidance.knguidance.safetyguide.objects

import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.safety.SafetyPoint

open class KNSafety constructor(
    val location: KNLocation,
    val code: KNSafetyCode,
    val safetyId: Int
) {
    var passed: Boolean = false
        internal set
    internal var onStraightWay: Boolean = true

    /**
     * Passed only when the given distance is strictly greater than distFromS, so 500 against 500
     * stays unpassed.
     */
    fun checkPassedWithDistFromS(aDistFromS: Int) {
        passed = (aDistFromS > location.distFromS)
    }

    fun isOnStraightWay(): Boolean {
        return onStraightWay
    }

    fun isSameToSafety(aSafety: KNSafety?): Boolean {
        aSafety?.let {
            // A point whose x and y both truncate below zero never counts as the same, even when
            // it is compared with itself.
            val pass: Boolean =
                if ( (location.pos.x.toInt() < 0) && (location.pos.y.toInt() < 0))
                    true
                else
                    false

            return ((code === it.code) &&
                    GeometryUtil.isSameDoublePoint(location.pos, it.location.pos) &&
                    (location.distFromS == it.location.distFromS) &&
                    !pass)
        }

        return false
    }

    internal fun isSameToSafetyData(aSafetyData: SafetyPoint): Boolean {
        return ((code.value == aSafetyData.index) &&
                (location.pos.x.toInt() == aSafetyData.location.pos.x.toInt()) &&
                (location.pos.y.toInt() == aSafetyData.location.pos.y.toInt()))
    }

    open fun safetyType(): KNSafetyType {
        return KNSafetyType.KNSafetyType_Caution
    }

}
