/*
 * Base for route matchers; match here only throws, so every subclass must override it.
 */
package com.brisavik.knsdk.mapmatching

import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.guidance.knroutecontainer.KNRouteContainerMatchingResult

open class RouteMatcher {
    open fun match(aGpsData: KNGPSData): KNRouteContainerMatchingResult {
        throw NullPointerException()
    }

}
