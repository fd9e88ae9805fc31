package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode

/**
 * Predicate that is true only for speed-enforcement items: speed, signal-and-speed, bus-lane,
 * boxed, section and backward cameras. Every other safety code gives false.
 */
internal object SpeedCameraFilter : Function1<KNSafety, Boolean>{
  override fun invoke(p1: KNSafety): Boolean {
    // Every term is joined by ||, so where the parentheses close does not change the result.
    return (p1.code == KNSafetyCode.KNSafetyCode_SpeedViolationCamera ||
        p1.code == KNSafetyCode.KNSafetyCode_SignalAndSpeedViolationCamera ||
        p1.code == KNSafetyCode.KNSafetyCode_BuslaneAndSpeedViolationCamera ||
        p1.code == KNSafetyCode.KNSafetyCode_BoxedSpeedViolationCamera ||
        p1.code == KNSafetyCode.KNSafetyCode_SpeedViolationSection ||
        p1.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionInCamera ||
        p1.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutCamera ||
        p1.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyCamera ||
        p1.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyCamera ||
        p1.code == KNSafetyCode.KNSafetyCode_SpeedViolationBackwardCamera ||
        p1.code == KNSafetyCode.KNSafetyCode_SignalAndSpeedViolationBackwardCamera ||
        p1.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionHalf ||
        p1.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionInBackwardCamera ||
        p1.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutBackwardCamera) ||
        p1.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyBackwardCamera ||
        p1.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyBackwardCamera
  }

}
