package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService

class TextureCompleteCallback(
    private val entry: PoiIconEntry,
    private val list: ArrayList<PoiIconEntry>,
    private val loader: TileLoader,
    private val key: String,
    private val callback: ((KNError?) -> Unit)?
) : (KNError?) -> Unit {

    /**
     * Marks the texture query as done, then continues with the remaining entries
     * of the list, or calls the callback when the list is empty.
     */
    override fun invoke(error: KNError?) {
        // The error argument is ignored: the step is always marked DONE, and the final callback
        // only ever receives null.
        MapCacheService.queryFilter.putStepTimed(
            KNQueryFilter.QueryType.TEXTURE,
            entry.index, entry.cacheKey, KNQueryFilter.QueryStep.DONE
        )

        if (list.isEmpty()) {
            callback?.invoke(null)
            return
        }
        // The list is shared by the whole chain; each step removes its own entry before starting
        // the next load.
        list.remove(entry)
        loader.loadTextures(list, key, callback)
    }
}
