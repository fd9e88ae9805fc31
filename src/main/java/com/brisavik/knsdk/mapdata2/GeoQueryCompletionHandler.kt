/*
 * Takes a pair of cache keys and geocode meshes and passes both to MeshCacheManager.requestMeshes,
 * along with the stored serial. The request targets the manager's meshCachesB with the GEO query
 * type.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.geocode.mesh.GeocodeMesh
import com.brisavik.knsdk.mapcache.MeshCacheManager

class GeoQueryCompletionHandler(
    private val queryManager: MeshCacheManager,
    private val serial: Int
) : (Pair<List<String>, List<GeocodeMesh>>) -> Unit {

    override fun invoke(data: Pair<List<String>, List<GeocodeMesh>>) {
        val (keys, values) = data
        MeshCacheManager.requestMeshes(
            queryManager,
            serial,
            queryManager.meshCachesB,
            keys,
            values,
            KNQueryFilter.QueryType.GEO
        )
    }
}
