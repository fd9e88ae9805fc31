/*
 * Only one failure kind is defined: a polyline failure, logged as 0.
 */
package com.brisavik.knsdk.common.network.analytixlog

/**
 * value is sent in the route display fail log.
 */
enum class KNRouteDisplayFailType(
    val value: Int
) {
    KNRouteDisplayFailType_PolyLine(0);
}
