package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService

/**
 * mesh bytes가 없으면 쿼리 필터에서 제거하고, 있으면 쿼리 DONE 마킹 후 콜백 호출
 * @param meshResult 받은 mesh bytes
 */
class GeoQueryFinishTask(
    val meshResult: ByteArray?,
    val entry: MeshTileEntry,
    val callback: (KNError?, MeshTileEntry) -> Unit,
    val error: KNError?,
    val resultEntry: MeshTileEntry,
) : (KNError?) -> Unit {
    /**
     * A null mesh removes the tile from the filter. Otherwise it is marked DONE. The download
     * error, not queryError, goes to the callback.
     */
    override fun invoke(queryError: KNError?) {
        if (meshResult == null) {
            MapCacheService.queryFilter.remove(KNQueryFilter.QueryType.GEO, entry.index, entry.cacheKey)
        } else {
            KNQueryFilter.putStepTimed(KNQueryFilter.QueryType.GEO, entry.index, entry.cacheKey, KNQueryFilter.QueryStep.DONE)
        }
        callback(error, resultEntry)
    }
}
