/*
 * Predicate that is true when distance strictly exceeds threshold, whatever the code: with a
 * threshold of 300, a distance of 300 gives false and 301 gives true.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import kotlin.jvm.internal.Lambda

internal object SafetyCodeThresholdCheck :
        Lambda<Boolean>(3), Function3<KNSafetyCode, Int, Int, Boolean> {
    override fun invoke(code: KNSafetyCode, threshold: Int, distance: Int): Boolean {
        return distance > threshold
    }
}
