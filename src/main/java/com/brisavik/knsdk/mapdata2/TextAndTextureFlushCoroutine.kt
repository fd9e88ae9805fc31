/*
 * Passes text batches to requestMeshes against meshCachesD as TEXT, then texture batches against
 * meshCachesC as TEXTURE, with one call per map key.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.geocode.mesh.GeocodeMeshDetail
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager

class TextAndTextureFlushCoroutine(
    private val textEntries: Map<Int, MeshLoader.MeshBatch<GeocodeMeshDetail>>,
    private val textureEntries: Map<Int, MeshLoader.MeshBatch<TileResult>>,
    private val store: MeshCacheManager
) {

    suspend operator fun invoke() {
        textEntries.forEach {
            MeshCacheManager.requestMeshes(store, it.key, store.meshCachesD, it.value.cacheKeys, it.value.values, KNQueryFilter.QueryType.TEXT)
        }
        // Texture requests begin only after every text request has returned.
        textureEntries.forEach {
            MeshCacheManager.requestMeshes(store, it.key, store.meshCachesC, it.value.cacheKeys, it.value.values, KNQueryFilter.QueryType.TEXTURE)
        }
    }
}
