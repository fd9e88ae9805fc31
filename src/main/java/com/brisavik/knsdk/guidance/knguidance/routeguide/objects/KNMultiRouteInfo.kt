/*
 * Holds one multi-route entry: a link index, a direction, endpoints on the main and secondary
 * route, an MBR, and distance, time and cost gaps.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

/**
 * Equality, hashCode and copy cover all ten fields, including the internal linkIdx.
 */
data class KNMultiRouteInfo(
    internal val linkIdx: Int,
    val direction: KNDirection,
    val fromLocation: KNLocation,
    val toLocation: KNLocation,
    val fromLocationForSecondaryRoute: KNLocation,
    val toLocationForSecondaryRoute: KNLocation,
    val mbr: MBR,
    val distGap: Int,
    val timeGap: Int,
    val costGap: Int
) {
}
