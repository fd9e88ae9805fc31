/*
 * KNDriveGuidance rebuilds its guides on the new primary route only for RouteSelected and
 * RouteChanged; the two matching results leave the route as it is.
 */
package com.brisavik.knsdk.guidance.knroutecontainer

/**
 * What one fix did to a route container: nothing, a new match, the secondary route dropped
 * (primary selected), or the secondary route taken as the primary.
 */
enum class KNRouteContainerMatchingResult {
    KNRouteContainerMatchingResult_MatchingUnChanged,
    KNRouteContainerMatchingResult_MatchingChanged,
    KNRouteContainerMatchingResult_RouteSelected,
    KNRouteContainerMatchingResult_RouteChanged
}
