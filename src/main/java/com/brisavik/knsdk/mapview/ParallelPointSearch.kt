/*
 * Finds a route near a screen point by converting a square of half-side searchRadius around it
 * into four world corners. It then queries findRouteInArea over a snapshot of the route cache. Any
 * hit is returned through foundCandidate, and the snapshot is the return value.
 */
package com.brisavik.knsdk.mapview

import com.brisavik.knsdk.common.util.FloatPoint
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.parallelPointSearch(
    mgr: AbstractMapRenderer,
    center: FloatPoint,
    maxCount: Int,
    foundCandidate: Ref.ObjectRef<Pair<Long, Pair<Array<String>, Pair<FloatPoint, List<FloatPoint>>>>?>
): List<Pair<Long, Pair<Array<String>, Pair<FloatPoint, List<FloatPoint>>>>>? {

    val candidates = listOf(
        FloatPoint(0f, 0f),
        FloatPoint(0f, 0f),
        FloatPoint(0f, 0f),
        FloatPoint(0f, 0f)
    )
    // Each corner goes to screenToWorld with its own slot in candidates.
    mgr.screenToWorld(center.x - mgr.config.searchRadius, center.y - mgr.config.searchRadius, candidates[0])
    mgr.screenToWorld(center.x + mgr.config.searchRadius, center.y - mgr.config.searchRadius, candidates[1])
    mgr.screenToWorld(center.x + mgr.config.searchRadius, center.y + mgr.config.searchRadius, candidates[2])
    mgr.screenToWorld(center.x - mgr.config.searchRadius, center.y + mgr.config.searchRadius, candidates[3])

    // Without a route cache, nothing is searched, foundCandidate keeps its value and null is
    // returned.
    mgr.routeCache?.let { k ->
        val temp = k.toList()
        // This branch sets foundCandidate even when the search returns null.
        if (maxCount <= 5) foundCandidate.element = mgr.findRouteInArea(candidates, 0, maxCount, temp)
        else {
            // Searched in five chunks, each awaited before the next starts; a hit in a later chunk wins.
            val range = maxCount / 5
            // For maxCount 12, range is 2, giving chunks 0–2, 2–4, 4–6 and 6–8, with the last
            // taking 8–12.
            var startIdx = 0
            val r0 = async { mgr.findRouteInArea(candidates, startIdx, startIdx + range, temp) }
            val r0Res = r0.await()
            // The index is advanced only after await, so each block reads the start of its own
            // chunk.
            startIdx += range
            val r1 = async { mgr.findRouteInArea(candidates, startIdx, startIdx + range, temp) }
            val r1Res = r1.await()
            startIdx += range
            val r2 = async { mgr.findRouteInArea(candidates, startIdx, startIdx + range, temp) }
            val r2Res = r2.await()
            startIdx += range
            val r3 = async { mgr.findRouteInArea(candidates, startIdx, startIdx + range, temp) }
            val r3Res = r3.await()
            startIdx += range
            val r4 = async { mgr.findRouteInArea(candidates, startIdx, maxCount, temp) }
            val r4Res = r4.await()
            // If every chunk returns null, foundCandidate is left unchanged.
            when {
                r4Res != null -> foundCandidate.element = r4Res
                r3Res != null -> foundCandidate.element = r3Res
                r2Res != null -> foundCandidate.element = r2Res
                r1Res != null -> foundCandidate.element = r1Res
                r0Res != null -> foundCandidate.element = r0Res
            }
        }
        return temp
    }
    return null
}
