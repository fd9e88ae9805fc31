/*
 * Takes a pair of lists and asks the mesh cache manager to request text meshes for the stored
 * serial into its meshCachesD cache.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager

class TextMeshCallback (
    private val manager: MeshCacheManager,
    private val serial: Int?
): ((Pair<*, *>) -> Unit) {

    override fun invoke(data: Pair<*, *>) {
        // This throws if serial is null or either element of the pair is not a List.
        MeshCacheManager.requestMeshes(
            manager,
            serial!!,
            manager.meshCachesD,
            data.first as List<*>,
            data.second as List<*>,
            KNQueryFilter.QueryType.TEXT
        )
    }
}
