/*
 * Sends each batch of parking availability to MeshCacheManager.requestMeshes, making one call per
 * map key. Each call passes the batch's cache keys and values to the store's meshCachesF under the
 * PARKING query type.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager

class ParkingEntryFlushCoroutine(
    private val entries: Map<Int, MeshLoader.MeshBatch<AreaAvailability>>,
    private val store: MeshCacheManager
) {

    suspend operator fun invoke() {
        entries.forEach {
            MeshCacheManager.requestMeshes(store, it.key, store.meshCachesF, it.value.cacheKeys, it.value.values, KNQueryFilter.QueryType.PARKING)
        }
    }
}
