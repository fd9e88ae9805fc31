package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService

class TextCompleteCallback(
    private val entry: MeshTileAltEntry,
    private val list: ArrayList<MeshTileAltEntry>,
    private val loader: TileLoader,
    private val key: String,
    private val forceLoad: Boolean,
    private val callback: ((KNError?) -> Unit)?
) : (KNError?) -> Unit {

    /**
     * Marks the text query as done, then continues with the remaining entries
     * of the list, or calls the callback when the list is empty.
     */
    override fun invoke(errorCode: KNError?) {
        // The error argument is ignored: the entry is always marked DONE, and the final callback
        // receives null.
        MapCacheService.queryFilter.putStepTimed(
            KNQueryFilter.QueryType.TEXT,
            entry.index, entry.cacheKey, KNQueryFilter.QueryStep.DONE
        )

        if (list.isEmpty()) {
            callback?.invoke(null)
            return
        }
        list.remove(entry)
        // forceLoad is passed through unchanged, so every later entry in the chain uses the
        // caller's original choice.
        loader.loadText(list, key, forceLoad, callback)
    }
}
