/*
 * Advances a sequential texture load past one entry. Its texture query is marked DONE. Then the
 * callback gets null if the list is empty; otherwise the entry is removed and loader.loadTextures
 * resumes with what is left.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService

class TextureSkipCallback(
    private val entry: PoiIconEntry,
    private val list: ArrayList<PoiIconEntry>,
    private val loader: TileLoader,
    private val key: String,
    private val callback: ((KNError?) -> Unit)?
) : (KNError?) -> Unit {

    override fun invoke(downloadCode: KNError?) {
        MapCacheService.queryFilter.putStepTimed(
            KNQueryFilter.QueryType.TEXTURE,
            entry.index,
            entry.cacheKey,
            KNQueryFilter.QueryStep.DONE
        )
        // The error passed in is not forwarded, so this path always reports null.
        if (list.isEmpty()) {
            callback?.invoke(null)
            return
        }
        list.remove(entry)
        loader.loadTextures(list, key, callback)
    }
}
