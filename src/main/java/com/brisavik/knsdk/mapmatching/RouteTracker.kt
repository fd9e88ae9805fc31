/*
 * Holds state for following a route: current index, distance, segment, guide link and position,
 * two point trails, and the matched segments copied from the constructor argument.
 */
package com.brisavik.knsdk.mapmatching

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.route.RouteLink
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

open class RouteTracker(val route: KNRoute, list: List<MatchingResult>?) {
    var index: Int = 0
    var distance = 0.0
    var currentSegment: MatchingResult? = null
    var currentGuide: RouteLink? = null
    var position: IntPoint? = null
    val path: PathBuffer = PathBuffer()
    val secondaryPath: PathBuffer = PathBuffer()
    /**
     * A null list becomes an empty mutable list.
     */
    var segments: MutableList<MatchingResult> = list?.toMutableList() ?: mutableListOf()

    val lastSegment: MatchingResult? get() = segments.lastOrNull()

    /**
     * Returns null here; open so that subclasses can supply lookups.
     */
    open fun segmentAt(index: Int): MatchingResult? {
        return null
    }

    open fun segmentNear(index: Int): MatchingResult? {
        return null
    }

    /**
     * Copies segments and returns the last one, the same result as lastSegment.
     */
    fun findLastSegment()  : MatchingResult? {
        return mutableListOf<MatchingResult>().apply {
            addAll(segments)
        }.lastOrNull()
    }
}
