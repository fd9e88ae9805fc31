/*
 * Sends each traffic mesh batch to MeshCacheManager.requestMeshes, one request per serial key.
 * Each request uses that batch's own keys and values, the manager's meshCachesE and the TRAFFIC
 * query type. An empty map sends nothing.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.geocode.mesh.TrafficColorUpdater
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager

class TrafficQueryCoroutine(
    private val entries: Map<Int, MeshLoader.MeshBatch<TrafficColorUpdater>>,
    private val queryManager: MeshCacheManager
) {

    fun run() {
        for ((serial, batch) in entries) {
            MeshCacheManager.requestMeshes(
                queryManager,
                serial,
                queryManager.meshCachesE,
                batch.cacheKeys,
                batch.values,
                KNQueryFilter.QueryType.TRAFFIC
            )
        }
    }
}
