/*
 * Holds the CITS items on the guided route as they are handed to the CITS guide delegate.
 */
package com.brisavik.knsdk.guidance.knguidance.citsguide

import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits

data class KNGuide_Cits(
    val citsList: List<KNCits>, // 경로 위 CITS 정보
)
