/*
 * Receives each new safety guide and the current list of surrounding safety items, which may be
 * null.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.guidance.knguidance.safetyguide.KNGuide_Safety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety

interface KNGuidance_SafetyGuideDelegate {
	fun guidanceDidUpdateSafetyGuide(aGuidance: KNGuidance, aSafetyGuide: KNGuide_Safety)

	fun guidanceDidUpdateAroundSafeties(aGuidance: KNGuidance, aSafeties: List<KNSafety>?)
}
