/*
 * Callback that, given a mesh cache type and key, removes that key from the shared query filter
 * for its stored query type and level.
 */
package com.brisavik.knsdk.mapcache

import com.brisavik.knsdk.map.knmaploader.cache.KNMeshCache
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapdata2.MapCacheService

class ClearQueryLambdaAlt(private val queryType: KNQueryFilter.QueryType, private val level: Int) :
    Function2<KNMeshCache.KNMeshCacheType, String, Unit> {
    override fun invoke(type: KNMeshCache.KNMeshCacheType, cacheKey: String) {
        // Only the key is used from the arguments.
        MapCacheService.queryFilter.remove(queryType, level, cacheKey, true)
    }
}
