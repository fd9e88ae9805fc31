/*
 * Advances a sequential text-mesh load past one entry. Its text query is marked DONE with a timed
 * step. Then the callback gets null if the list is empty; otherwise the entry is removed and
 * loader.loadText resumes with the remaining list.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService

class TextSkipCallback(
    private val entry: MeshTileAltEntry,
    private val list: ArrayList<MeshTileAltEntry>,
    private val loader: TileLoader,
    private val key: String,
    private val forceLoad: Boolean,
    private val callback: ((KNError?) -> Unit)?
) : (KNError?) -> Unit {

    override fun invoke(errorCode: KNError?) {
        MapCacheService.queryFilter.putStepTimed(
            KNQueryFilter.QueryType.TEXT,
            entry.index, entry.cacheKey,
            KNQueryFilter.QueryStep.DONE
        )

        // The incoming error is ignored, so this path always reports null.
        if (list.isEmpty()) {
            callback?.invoke(null)
            return
        }
        list.remove(entry)
        loader.loadText(list, key, forceLoad, callback)
    }
}
