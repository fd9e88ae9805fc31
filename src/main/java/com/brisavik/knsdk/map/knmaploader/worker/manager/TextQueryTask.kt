/*
 * Builds a text mesh for one cached tile entry and passes it to MeshCacheManager as a TEXT query
 * against meshCachesD, then gives the optional callback null. A renderer already on the entry is
 * reused with its timestamp set from expireTime; otherwise the raw data is decoded.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapcache.MeshCacheManager
import com.brisavik.knsdk.mapdata2.MapCacheService

internal class TextQueryTask(
    private val request: MeshTileAltEntry,
    private val callback: ((KNError?) -> Unit)?
) {
    fun run() {
        val mesh = request.renderer?.apply {
            this.timestamp = request.expireTime.toLong()
        } ?: run {
            // A '8' in the second character of the key marks non-vertex-based data
            val vertexBased = request.cacheKey.substring(1, 2).contains("8").not()
            MapCacheService.decodeMeshData(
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
                meshCaches = this.meshCachesD,
                cacheKey = request.cacheKey,
                `object` = mesh,
                queryType = KNQueryFilter.QueryType.TEXT
            )
        }

        this.callback?.invoke(null)
    }
}
