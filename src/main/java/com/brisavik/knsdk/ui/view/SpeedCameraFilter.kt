/*
 * Predicate that is true only for a KNSafety whose code is one of sixteen speed-enforcement camera
 * or section codes. These cover the fixed, signal, bus-lane, boxed and backward camera variants
 * and the section entry, exit and half variants; every other code gives false.
 */
package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode

internal object SpeedCameraFilter : Function1<KNSafety, Boolean>{
  override fun invoke(safety: KNSafety): Boolean {
    // The parentheses close after fourteen codes, but since every operator is ||, the last two
    // codes count the same as the rest.
    return (safety.code == KNSafetyCode.KNSafetyCode_SpeedViolationCamera ||
        safety.code == KNSafetyCode.KNSafetyCode_SignalAndSpeedViolationCamera ||
        safety.code == KNSafetyCode.KNSafetyCode_BuslaneAndSpeedViolationCamera ||
        safety.code == KNSafetyCode.KNSafetyCode_BoxedSpeedViolationCamera ||
        safety.code == KNSafetyCode.KNSafetyCode_SpeedViolationSection ||
        safety.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionInCamera ||
        safety.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutCamera ||
        safety.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyCamera ||
        safety.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyCamera ||
        safety.code == KNSafetyCode.KNSafetyCode_SpeedViolationBackwardCamera ||
        safety.code == KNSafetyCode.KNSafetyCode_SignalAndSpeedViolationBackwardCamera ||
        safety.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionHalf ||
        safety.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionInBackwardCamera ||
        safety.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutBackwardCamera) ||
        safety.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyBackwardCamera ||
        safety.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyBackwardCamera
  }

}
