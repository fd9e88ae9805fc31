/*
 * Receives a geo query result as two maps keyed by serial. For each serial in the first map, it
 * asks the owning MeshCacheManager to request GEO meshes into meshCachesB, using that serial's
 * cached list and query keys. Completion is reported to the callback with null once the loop ends.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager
import kotlin.jvm.internal.Lambda

class GeoQueryResultCallback(
    callback: ResultCallback,
    private val owner: MeshCacheManager
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {

    private val callback: Function1<KNError?, Unit> = callback

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // p1: KNError?, p2: HashMap<Int, Any>, p3: HashMap<Int, Any>
        val error = p1 as KNError?
        val itemMap = p2 as HashMap<Int, Any?>
        // Both maps must be non-null HashMaps; a null or differently typed argument throws before
        // any request is made.
        val cacheMap = p3 as HashMap<Int, Any?>

        for (serial in itemMap.keys) {
            val destination = owner.meshCachesB
            // A serial missing from cacheMap is sent with an empty cached list, while a missing
            // key list is passed on as null.
            val cached = (cacheMap[serial] as List<*>?) ?: emptyList<Any>()
            val queryKeys = itemMap[serial] as List<*>?

            MeshCacheManager.requestMeshes(
                owner,
                serial,
                destination,
                cached,
                queryKeys,
                KNQueryFilter.QueryType.GEO
            )
        }

        callback(null)
        return Unit
    }
}
