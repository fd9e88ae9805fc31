package com.brisavik.knsdk.mapview

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlin.jvm.internal.Ref

// Checks the route range from the current index up to a fifth of the window ahead.
internal class RouteScanForwardC(
    private val renderer: AbstractMapRenderer,
    private val index: Ref.IntRef,
    private val window: Int,
    private val route: KNRoute,
    private val points: List<FloatPoint>
) {
    suspend operator fun invoke(): Boolean {
        val start = index.element
        // The index is read once per call, so a later change to the shared ref only affects the
        // next call.
        return renderer.hasOverlapInRange(start, start + (window / 5), route, points)
    }
}
