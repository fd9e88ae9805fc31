/*
 * Continues a sequential geometry load once a tile finishes: it marks the tile DONE in the shared
 * query filter, then calls loadGeometry again on the remaining queue, or reports null to the outer
 * callback when the queue is empty.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService

import java.util.Queue

internal class GeoQueueCallback(
    private val item: MeshTileEntry,
    private val queue: Queue<MeshTileEntry>,
    private val loader: TileLoader,
    private val callId: String,
    private val isCache: Boolean,
    private val callback: ((KNError?) -> Unit)?,
) : ((KNError?) -> Unit) {

    override fun invoke(error: KNError?) {
        MapCacheService.queryFilter.putStepTimed(KNQueryFilter.QueryType.GEO, item.index, item.cacheKey, KNQueryFilter.QueryStep.DONE)
        if (!queue.isEmpty()) {
            loader.loadGeometry(queue, callId, isCache, callback)
        } else
            callback?.invoke(null)
    }
}
