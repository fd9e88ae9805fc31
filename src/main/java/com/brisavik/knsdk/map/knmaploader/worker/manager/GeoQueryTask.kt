/*
 * Builds a mesh for one cached geocode tile and passes it to MeshCacheManager as a GEO query
 * against meshCachesB, then gives the optional callback null. A mesh already on the entry is
 * reused with its timestamp set from expireTime; otherwise the raw data is decoded.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapcache.MeshCacheManager
import com.brisavik.knsdk.mapdata2.MapCacheService

internal class GeoQueryTask(
    private val request: MeshTileEntry,
    private val callback: ((KNError?) -> Unit)?
) {
    fun run() {
        val mesh = request.geocodeMesh?.apply {
            timestamp = request.expireTime.toLong()
        } ?: run {
            // A '8' in the second character of the key marks non-vertex-based data
            val vertexBased = request.cacheKey.substring(1, 2).contains("8").not()
            MapCacheService.decodeCachedMesh(
                request.data,
                request.mbr,
                vertexBased,
                request.expireTime
            )
        }

        with(MapCacheService.dataSource) {
            MeshCacheManager.requestMesh(
                mapService = this,
                index = request.index,
                meshCaches = this.meshCachesB,
                cacheKey = request.cacheKey,
                `object` = mesh,
                queryType = KNQueryFilter.QueryType.GEO
            )
        }

        this.callback?.invoke(null)
    }
}
