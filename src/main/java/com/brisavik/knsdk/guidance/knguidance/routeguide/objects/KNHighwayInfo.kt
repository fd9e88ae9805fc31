package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

/**
 * The next highway points (at most 3), the next service areas (at most 2) and the first junction
 * ahead.
 */
data class KNHighwayInfo(
    val nearRgs: List<KNHighwayRG>?,
    val nearSas: List<KNHighwayRG_SA>?,
    val jcRG: KNHighwayRG_JC?,
)
