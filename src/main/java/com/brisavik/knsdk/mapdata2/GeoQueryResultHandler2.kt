/*
 * Handles a geo query result by issuing one GEO mesh request per key of the item map into the
 * owner's meshCachesB, then reports completion to the callback with null. Entries that appear only
 * in the cache map are never requested. An empty item map makes no requests but still reaches the
 * callback.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager
import kotlin.jvm.internal.Lambda

class GeoQueryResultHandler2(
    callback: ResultCallback,
    private val owner: MeshCacheManager
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {
    private val callback: Function1<KNError?, Unit> = callback
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // p2 and p3 must both be HashMaps; a null value for either fails its cast.
        val error = p1 as KNError?
        val itemMap = p2 as HashMap<Int, Any?>
        val cacheMap = p3 as HashMap<Int, Any?>

        // For each key in itemMap, delegate to MeshCacheManager.requestMeshes
        for (key in itemMap.keys) {
            val manager = owner
            val serial = key
            val destination = owner.meshCachesB
            val cachedEntry = cacheMap[key]
            // For example, serial 5 with no cacheMap entry is requested with an empty cached list
            // and whatever itemMap holds for 5.
            val cached = cachedEntry as List<*>? ?: emptyList<Any>()
            val entry = itemMap[key]
            val keys = entry as List<*>?

            MeshCacheManager.requestMeshes(
                manager,
                serial,
                destination,
                cached,
                keys,
                queryType = KNQueryFilter.QueryType.GEO
            )
        }

        callback.invoke(null)
        return Unit
    }
}
