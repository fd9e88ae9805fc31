/*
 * Holds one safety zone span: a link index, the start and end locations, and the zone type.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.KNSafetyZoneType
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

data class KNSafetyZone(
    internal val linkIdx: Int,
    val fromLocation: KNLocation,
    val toLocation: KNLocation,
    val safetyZoneType: KNSafetyZoneType
    ) {

    /**
     * Replaces the generated toString with linkIdx listed first; equality and copy still use all
     * four fields.
     */
    override fun toString(): String {
        return "KNSafetyZone : linkIdx($linkIdx), type($safetyZoneType), from($fromLocation), to($toLocation)"
    }
}
