/*
 * Recolors the current trip's route for the given theme indices. For each route UUID and each
 * feature group in the repository's colorMapping, it reads the vertex ranges stored under an index
 * and writes the theme's colors at those positions. Even indices write into lineColors and odd
 * indices into outlineColors. It then calls the callback with null.
 */
package com.brisavik.knsdk.geometry

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import kotlin.math.min

class RouteColorApplier2(
    private val routeManager: AbstractMapRenderer,
    private val callback: (KNError?) -> Unit,
    private val indices: IntArray
) {

    fun run() {
        val tripUUID = routeManager.getLabel(routeManager.currentTrip)

        // The !! throws if no theme comes back, before any color is written or the callback runs.
        val theme = routeManager.routeRepository.getRouteTheme(true)!!
        routeManager.routeRepository.colorMapping[tripUUID]?.keys?.forEach { uuid ->
            routeManager.routeRepository.colorMapping[tripUUID]?.get(uuid)?.forEachIndexed { i, features ->
                indices.forEach {
                    val colors = theme.glColorInfo.findColorArray(it, it % 2 != 0, false)
                    // odd indices are looked up with the ranges of the preceding even index
                    val index = if (it % 2 != 0) it - 1 else it

                    // For index 3 the ranges of index 2 are read, but the writes still go to
                    // outlineColors because the parity test uses the original index.
                    if (features.containsKey(index) && features[index] != null) {
                        features[index]?.forEach { startEnd ->
                            var offsetMapIndex = 0
                            // The range is half-open: a pair (10, 13) writes positions 10, 11 and
                            // 12.
                            for (j in startEnd.first until startEnd.second) {
                                if (it % 2 == 0) {
                                    // i picks the feature group and j the vertex, so lineColors
                                    // must have the same shape as colorMapping for this trip and
                                    // UUID. A missing entry skips the write without error.
                                    routeManager.routeRepository.lineColors[tripUUID]?.get(uuid)?.let { list -> list[i][j] = colors[offsetMapIndex] }
                                } else {
                                    routeManager.routeRepository.outlineColors[tripUUID]?.get(uuid)?.let { list -> list[i][j] = colors[offsetMapIndex] }
                                }
                                // Colors are used in order and the last one repeats. With 2 colors
                                // and range (10, 13), the positions get c0, c1, c1. The offset
                                // restarts at 0 for each range.
                                offsetMapIndex = min(offsetMapIndex + 1, colors.size - 1)
                            }
                        }
                    }
                }
            }
        }

        routeManager.routeRepository.colorMapping[tripUUID]?.keys?.forEach { uuid ->
            routeManager.routeRepository.colorMapping[tripUUID]?.get(uuid)?.forEachIndexed { i, features ->
                indices.forEach {
                    val colors = theme.glColorInfo.findColorArray(it, it % 2 != 0, false)
                    val index = if (it % 2 != 0) it - 1 else it

                    features[index]?.forEachIndexed { _, startEnd ->
                        var offsetMapIndex = 0
                        for (j in startEnd.first until startEnd.second) {
                            if (it % 2 == 0) {
                                routeManager.routeRepository.lineColors[tripUUID]?.get(uuid)?.let { list -> list[i][j] = colors[offsetMapIndex] }
                            } else {
                                routeManager.routeRepository.outlineColors[tripUUID]?.get(uuid)?.let { list -> list[i][j] = colors[offsetMapIndex] }
                            }
                            offsetMapIndex = min(offsetMapIndex + 1, colors.size - 1)
                        }
                    }
                }
            }
        }
        // The callback only ever receives null here; failures show up as exceptions thrown earlier
        // instead.
        callback.invoke(null)
    }


}
