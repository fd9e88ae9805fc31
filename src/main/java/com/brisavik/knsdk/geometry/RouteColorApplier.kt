/*
 * Writes theme colors into each route's fill and border buffers for the requested color indices.
 * It makes two passes with the same logic, first over routeColorIndexMap and then over
 * magnetColorIndexMap, and both passes write into the same fillBuffers and borderBuffers keyed by
 * rid. Each part i of an entry maps an even reference index to ranges of buffer positions. After
 * both passes it reports success by calling callback with null.
 */
package com.brisavik.knsdk.geometry

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapview.AbstractMapRenderer

internal class RouteColorApplier(private val renderer: AbstractMapRenderer, private val callback: (KNError?) -> Unit, private val indices: IntArray) {
    suspend operator fun invoke() {
        val routeRepository = renderer.routeRepository
        // The theme is read once for every route, and the !! throws if getRouteTheme(false)
        // returns null.
        val theme = routeRepository.getRouteTheme(false)!!

        // routes..
        for (rid in routeRepository.routeColorIndexMap.keys) {
            val pairs = routeRepository.routeColorIndexMap[rid] ?: continue
            for ((i, map) in pairs.withIndex()) {
                for (idx in indices) {
                    // Odd indices are fill colors and even indices are border colors.
                    val isFill = idx.rem(2) != 0
                    // For example, idx 5 is a fill color that reads the ranges stored under 4,
                    // while idx 4 is a border color that reads its own key.
                    val refIdx = if (isFill) idx.minus(1) else idx
                    // The color array is looked up before the code checks that any ranges exist
                    // for refIdx.
                    val colorArray = theme.glColorInfo.findColorArray(idx, isFill, false)
                    if (!map.containsKey(refIdx) || map[refIdx] == null) { continue }
                    val ranges = map[refIdx] ?: continue
                    for (range in ranges) {
                        // the color index restarts for every range
                        var cIdx = 0
                        // Ranges are half-open, so the range (10, 13) writes positions 10, 11 and
                        // 12.
                        var n = range.first
                        while (n < range.second) {
                            if (isFill) {
                                // If rid or part i has no buffer, the safe calls skip the write
                                // without an error.
                                routeRepository.fillBuffers[rid]?.get(i)?.set(n, colorArray[cIdx])
                            } else {
                                routeRepository.borderBuffers[rid]?.get(i)?.set(n, colorArray[cIdx])
                            }
                            // The index stops at the last color, so 3 colors over 5 positions use
                            // colors 0, 1, 2, 2, 2.
                            cIdx = kotlin.math.min(cIdx.plus(1), colorArray.size.minus(1))
                            n++
                        }
                    }
                }
            }
        }

        // magnets..
        for (rid in routeRepository.magnetColorIndexMap.keys) {
            val pairs = routeRepository.magnetColorIndexMap[rid] ?: continue
            for ((i, map) in pairs.withIndex()) {
                for (idx in indices) {
                    val isFill = idx.rem(2) != 0
                    val refIdx = if (isFill) idx.minus(1) else idx
                    val colorArray = theme.glColorInfo.findColorArray(idx, isFill, false)
                    // A missing refIdx skips this index in the same way as the explicit check in
                    // the route pass.
                    val ranges = map[refIdx] ?: continue
                    for (range in ranges) {
                        // the color index restarts for every range
                        var cIdx = 0
                        var n = range.first
                        while (n < range.second) {
                            if (isFill) {
                                routeRepository.fillBuffers[rid]?.get(i)?.set(n, colorArray[cIdx])
                            } else {
                                routeRepository.borderBuffers[rid]?.get(i)?.set(n, colorArray[cIdx])
                            }
                            cIdx = kotlin.math.min(cIdx.plus(1), colorArray.size.minus(1))
                            n++
                        }
                    }
                }
            }
        }
        // The callback runs only after both passes finish, so an exception thrown earlier means it
        // is never called.
        callback(null)
    }
}
