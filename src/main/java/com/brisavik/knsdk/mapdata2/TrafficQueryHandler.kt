package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager

/**
 * Traffic query handler — passes the (first, second) lists of a query result
 * to MeshCacheManager.requestMeshes with the TRAFFIC query type.
 */
internal class TrafficQueryHandler(
    private val manager: MeshCacheManager,
    private val serialNumber: Int,
) : Function1<Pair<MutableList<Any>, MutableList<Any>>, kotlin.Unit> {
    override fun invoke(entries: Pair<MutableList<Any>, MutableList<Any>>) {
        // Both lists go to meshCachesE in their pair order, always with the TRAFFIC query type and
        // this handler's serial number.
        MeshCacheManager.requestMeshes(manager, serialNumber, manager.meshCachesE, entries.first, entries.second, KNQueryFilter.QueryType.TRAFFIC)
    }
}
