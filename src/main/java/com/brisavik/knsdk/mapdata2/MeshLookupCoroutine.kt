/*
 * Builds traffic color updates for route tiles that are not yet cached. It considers only items
 * that have data and a hitCount of exactly 2. For each such item whose cache key is missing from
 * meshCachesE at its index, it records that key under the index and parses the item's data with a
 * TrafficMeshParser bounded by the current map region. Both per-index maps then go to the
 * callback, together with a null error.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.geocode.mesh.TrafficColorUpdater
import com.brisavik.knsdk.mesh.TrafficMeshParser
import com.brisavik.knsdk.state2.MapSettings

class MeshLookupCoroutine(
    private val items: List<RouteTileEntry>,
    private val callback: ((KNError?, nonConcurrentTrafficUpdaterMap: HashMap<Int, MutableList<TrafficColorUpdater>>, nonConcurrentMeshCache2: HashMap<Int, MutableList<String>>) -> Unit)?
) {

    suspend operator fun invoke() {
        val trafficMap = HashMap<Int, MutableList<TrafficColorUpdater>>()
        val needMeshMap = HashMap<Int, MutableList<String>>()

        // When no map region is set, the parser gets a box made from two default IntPoints.
        val meshBounds = MapSettings.mapRegion?.bounds ?: MBR(IntPoint(), IntPoint())
        val trafficMeshParser = TrafficMeshParser(meshBounds)

        // Meshes missing from the cache are recorded and parsed directly from the item data
        ArrayList(items).forEach { item ->
            if (item.data != null && item.hitCount == 2) {
                // A null meshCachesE, or no cache at this index, also counts as a miss.
                val cached = MapCacheService.dataSource.meshCachesE?.get(item.index)?.getEntry(item.cacheKey)
                val update = if (cached == null) {
                    // The list's add returns a non-null Boolean, so the run block fires only when
                    // no list exists yet for this index.
                    needMeshMap[item.index]?.add(item.cacheKey) ?: run {
                        needMeshMap[item.index] = mutableListOf(item.cacheKey)
                    }
                    trafficMeshParser.parseTraffic(item.mbr, item.data, item.palette, null)
                } else null

                if (update != null) {
                    trafficMap[item.index]?.add(update) ?: run {
                        trafficMap[item.index] = mutableListOf(update)
                    }
                }
            }
        }
        // The callback still runs when both maps are empty, but a throw during parsing skips it.
        callback?.invoke(null, trafficMap, needMeshMap)
    }

}
