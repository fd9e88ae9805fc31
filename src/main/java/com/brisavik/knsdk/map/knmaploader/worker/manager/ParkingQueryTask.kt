/*
 * Builds a parking mesh for one cached image entry and passes it to MeshCacheManager as a PARKING
 * query against meshCachesF, then gives the optional callback null.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapcache.MeshCacheManager
import com.brisavik.knsdk.mapdata2.MapCacheService

internal class ParkingQueryTask(
    private val request: ImageCacheEntry,
    private val callback: ((KNError?) -> Unit)?
) {
    fun run() {
        // A renderer already on the entry is reused as is, with no timestamp update; only a null
        // renderer leads to decoding the data with its size.
        val mesh = request.renderer ?: run {
            MapCacheService.decodeParkingMesh(request.size, request.data)
        }

        with(MapCacheService.dataSource) {
            MeshCacheManager.requestMesh(
                mapService = this,
                index = request.index,
                meshCaches = this.meshCachesF,
                cacheKey = request.cacheKey,
                `object` = mesh,
                queryType = KNQueryFilter.QueryType.PARKING
            )
        }

        this.callback?.invoke(null)
    }
}
