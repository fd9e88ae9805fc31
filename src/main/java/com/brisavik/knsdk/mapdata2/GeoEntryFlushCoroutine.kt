/*
 * Passes each batch of geometry results to MeshCacheManager.requestMeshes, making one call per map
 * key. Each call sends the batch's cache keys and values to the store's meshCachesB under the GEO
 * query type.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.geocode.mesh.DefaultGeocodeMesh
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager

class GeoEntryFlushCoroutine(
    private val entries: Map<Int, MeshLoader.MeshBatch<DefaultGeocodeMesh>>,
    private val store: MeshCacheManager
) {

    suspend operator fun invoke() {
        entries.forEach {
            // The calls run one after another in the map's iteration order.
            MeshCacheManager.requestMeshes(store, it.key, store.meshCachesB, it.value.cacheKeys, it.value.values, KNQueryFilter.QueryType.GEO)
        }
    }
}
