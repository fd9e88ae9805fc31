/*
 * Holds the safety items on guide, or null, as sent to the safety guide delegate.
 */
package com.brisavik.knsdk.guidance.knguidance.safetyguide

import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety

data class KNGuide_Safety(
    val safetiesOnGuide: List<KNSafety>?, // 안내 중인 안전운전 정보
)
