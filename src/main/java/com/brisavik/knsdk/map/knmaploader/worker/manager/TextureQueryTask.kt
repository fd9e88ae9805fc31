/*
 * Decodes an icon bitmap for one cached POI icon entry and passes it to MeshCacheManager as a
 * TEXTURE query against meshCachesC, then calls the callback with null.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapcache.MeshCacheManager
import com.brisavik.knsdk.mapdata2.MapCacheService

internal class TextureQueryTask(
    private val request: PoiIconEntry,
    private val callback: (KNError?) -> Unit
) {
    fun run() {
        // There is no reuse path here: the bitmap is decoded from the entry's data on every run.
        val texture = MapCacheService.decodeIconBitmapFor(request.data, request)

        with(MapCacheService.dataSource) {
            MeshCacheManager.requestMesh(
                mapService = this,
                index = request.index,
                meshCaches = this.meshCachesC,
                cacheKey = request.cacheKey,
                `object` = texture,
                queryType = KNQueryFilter.QueryType.TEXTURE
            )
        }

        this.callback.invoke(null)
    }
}
