package com.brisavik.knsdk.mapview

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlin.jvm.internal.Ref

// Checks the route range from the current index up to a fifth of the window ahead.
internal class RouteScanForwardA(
    private val renderer: AbstractMapRenderer,
    private val index: Ref.IntRef,
    private val window: Int,
    private val route: KNRoute,
    private val points: List<FloatPoint>
) {
    suspend operator fun invoke(): Boolean {
        val start = index.element
        // Integer division: a window of 23 scans start to start + 4, and a window below 5 makes
        // the end equal start.
        return renderer.hasOverlapInRange(start, start + (window / 5), route, points)
    }
}
