/*
 * Numeric ids for three section kinds: full route, half route, segment route.
 */
package com.brisavik.knsdk.guidance.knguidance.safetyguide.objects

enum class KNSafetySectionType( val value: Int) {
    KNSafetySectionTypeFullRoute(0),
    KNSafetySectionTypeHalfRoute(1),
    KNSafetySectionTypeSegmentRoute(2)
}
