/*
 * Callback that drops a mesh cache key from the shared query filter under a fixed query type and
 * level.
 */
package com.brisavik.knsdk.mapcache

import com.brisavik.knsdk.map.knmaploader.cache.KNMeshCache
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapdata2.MapCacheService

class ClearQueryLambda(private val queryType: KNQueryFilter.QueryType, private val level: Int) :
    Function2<KNMeshCache.KNMeshCacheType, String, Unit> {
    override fun invoke(type: KNMeshCache.KNMeshCacheType, cacheKey: String) {
        // The cache type argument goes unused, so only the key picks the entry.
        MapCacheService.queryFilter.remove(queryType, level, cacheKey, true)
    }
}
