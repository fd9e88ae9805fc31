/*
 * Runs after a cached mesh is reused. It marks the GEO query DONE and reports the entry with a
 * null error, whatever the worker returned.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.common.objects.KNError

class GeoQueryDoneCallback(
    val entry: MeshTileEntry,
    val callback: (KNError?, MeshTileEntry) -> Unit,
) : (KNError?) -> Unit {
    override fun invoke(error: KNError?) {
        KNQueryFilter.putStepTimed(KNQueryFilter.QueryType.GEO, entry.index, entry.cacheKey, KNQueryFilter.QueryStep.DONE)
        callback(null, entry)
    }
}
