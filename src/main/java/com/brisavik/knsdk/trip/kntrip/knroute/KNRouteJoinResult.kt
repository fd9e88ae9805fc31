/*
 * Outcomes of KNRoute.joinWith comparing a new route with the current one.
 */
package com.brisavik.knsdk.trip.kntrip.knroute

enum class KNRouteJoinResult {
    KNRouteJoinResult_SameRoute,
    KNRouteJoinResult_Joined,
    KNRouteJoinResult_CantFindJoinPos
}
