/*
 * Builds a traffic mesh for one cached route tile entry and passes it to MeshCacheManager as a
 * TRAFFIC query against meshCachesE, then gives the optional callback null.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapcache.MeshCacheManager
import com.brisavik.knsdk.mapdata2.MapCacheService

internal class TrafficQueryTask(
    private val request: RouteTileEntry,
    private val callback: ((KNError?) -> Unit)?
) {
    fun run() {
        val mesh = (request.renderer ?: run {
            MapCacheService.decodeTrafficMesh(request.data, request.mbr, request.palette)
        }).apply {
            this.timestamp = request.expireTime.toLong()
        }

        with(MapCacheService.dataSource) {
            MeshCacheManager.requestMesh(
                mapService = this,
                index = request.index,
                meshCaches = this.meshCachesE,
                cacheKey = request.cacheKey,
                `object` = mesh,
                queryType = KNQueryFilter.QueryType.TRAFFIC
            )
        }

        this.callback?.invoke(null)
    }
}
