/*
 * Checks a safety caution against the vehicle size in the active trip's route configuration. The
 * trip is taken from the shared guidance for drive guidance and from the simulation guidance
 * otherwise. Each check returns true for any other safety code, and also when no trip or route
 * config is available.
 */
package com.brisavik.knsdk.helper

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.guidance.knguidance.KNDriveGuidance
import com.brisavik.knsdk.guidance.knguidance.KNGuidance
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety_Caution
import com.brisavik.knsdk.trip.kntrip.KNTrip

internal fun KNSafety.isHeightLimitOk(guidance: KNGuidance): Boolean {
    if (this.code == KNSafetyCode.KNSafetyCode_HeightLimitPos) {
        // Only KNDriveGuidance selects the real guidance. Every other KNGuidance type reads the
        // simulation trip.
        val trip: KNTrip? = when (guidance) {
            is KNDriveGuidance -> {
                KNSDK.sharedGuidance()?.trip
            }

            else -> {
                KNSDK.sharedSimulGuidance()?.trip
            }
        }
        trip?.routeConfig?.let {
            // 10% 여유를 더한 차량 높이가 제한 높이보다 낮으면 false
            if (it.carHeight * 1.1 < (this as KNSafety_Caution).limit) {
                return false
            }
        }
    }
    return true
}

internal fun KNSafety.isWeightLimitOk(guidance: KNGuidance): Boolean {
    if (this.code == KNSafetyCode.KNSafetyCode_WeightLimitPos) {
        val trip: KNTrip? = when (guidance) {
            is KNDriveGuidance -> {
                KNSDK.sharedGuidance()?.trip
            }

            else -> {
                KNSDK.sharedSimulGuidance()?.trip
            }
        }
        trip?.routeConfig?.let {
            // 10% 여유를 더한 차량 중량이 제한 중량보다 낮으면 false
            if (it.carWeight * 1.1 < (this as KNSafety_Caution).limit) {
                return false
            }
        }
    }
    return true
}

internal object SafetyGuideChecks {
    fun isHeightLimitOk(aSafety: KNSafety, guidance: KNGuidance) = aSafety.isHeightLimitOk(guidance)
    fun isWeightLimitOk(aSafety: KNSafety, guidance: KNGuidance) = aSafety.isWeightLimitOk(guidance)
}
