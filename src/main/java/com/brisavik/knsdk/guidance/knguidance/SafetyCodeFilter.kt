/*
 * Predicate that accepts any safety code except the movable speed camera when distance is below
 * 500. The speed and isRapid arguments are ignored, so a distance of 499 passes and 500 fails.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import kotlin.jvm.internal.Lambda

internal object SafetyCodeFilter :
        Lambda<Boolean>(5), Function5<KNSafetyCode, Int, Int, Int, Boolean, Boolean> {
    override fun invoke(
            code: KNSafetyCode,
            fixedSpeedLimit: Int,
            currentSpeed: Int,
            distance: Int,
            isRapid: Boolean
    ): Boolean {
        return code != KNSafetyCode.KNSafetyCode_MovableSpeedViolationCamera && distance < 500
    }
}
