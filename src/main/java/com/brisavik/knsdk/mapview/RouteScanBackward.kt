package com.brisavik.knsdk.mapview

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlin.jvm.internal.Ref

// Checks the route range from the current index up to the last index of the window.
internal class RouteScanBackward(
    private val renderer: AbstractMapRenderer,
    private val index: Ref.IntRef,
    private val window: Int,
    private val route: KNRoute,
    private val points: List<FloatPoint>
) {
    /**
     * The end stays at window - 1 on every call, so once the index reaches window the start passes
     * the end.
     */
    suspend operator fun invoke(): Boolean =
        renderer.hasOverlapInRange(index.element, window - 1, route, points)
}
