/*
 * Forwards one pair of cache keys and parking availability values to requestMeshes against
 * meshCachesF as PARKING, using serial as the index.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager

class ParkingResultHandler(
    private val store: MeshCacheManager,
    private val serial: Int?
) : (Pair<List<String>, List<AreaAvailability>>) -> Unit {
    override fun invoke(data : Pair<List<String>, List<AreaAvailability>>) {
        // A null serial throws NullPointerException here before any request is made.
        MeshCacheManager.requestMeshes(store, serial!!, store.meshCachesF, data.first, data.second, KNQueryFilter.QueryType.PARKING)
    }
}
