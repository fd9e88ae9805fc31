/*
 * Things a route search can be told to avoid.
 */
package com.brisavik.knsdk

/**
 * Bit flags: a route's avoid options are the sum of the chosen values.
 */
enum class KNRouteAvoidOption(
    val value: Int
) {
    KNRouteAvoidOption_Fare(1),
    KNRouteAvoidOption_MotorWay(2),
    KNRouteAvoidOption_SZone(4),
    KNRouteAvoidOption_RoadEvent(8),
    KNRouteAvoidOption_Farries(16),
    /**
     * Avoiding fares and U-turns together sums to 1 + 32 = 33.
     */
    KNRouteAvoidOption_UTurn(32);
}
