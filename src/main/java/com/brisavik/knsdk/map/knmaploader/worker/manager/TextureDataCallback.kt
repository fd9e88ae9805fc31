/*
 * Receives downloaded POI icon bytes for one entry in a list of texture entries that are loaded
 * one after another. A failure drops the entry's texture query and reports error status 5. It then
 * passes the error to the callback or resumes loader.loadTextures. A success stores the data with
 * the POI icon version and label, and the mesh worker loads it and continues through
 * TextureSequenceStep.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.state2.MapSettings

class TextureDataCallback(
    private val entry: PoiIconEntry,
    private val list: ArrayList<PoiIconEntry>,
    private val loader: TileLoader,
    private val key: String,
    private val callback: ((KNError?) -> Unit)?,
    private val label: String?,
    private val suffix: String
) : (KNError?, ByteArray?) -> Unit {

    override fun invoke(
        downloadCode: KNError?, data: ByteArray?) {
        if (downloadCode != null) {
            MapCacheService.queryFilter.remove(KNQueryFilter.QueryType.TEXTURE, entry.index, entry.cacheKey)
            MapCacheService.listeners[entry.index]?.onErrorStatus(5, downloadCode)

            // Unlike the text path, the error itself reaches the callback when no entries remain.
            if (list.isEmpty()) {
                callback?.invoke(downloadCode)
                return
            }
            list.remove(entry)
            loader.loadTextures(list, key, callback)
            return
        }

        MapCacheService.listeners[entry.index]?.onStatus(5)
        entry.hitCount = MapSettings.poiIconVersion
        entry.data = data
        entry.label = label

        val path = if (suffix.isNotEmpty()) key + suffix else key
        // Freshly downloaded icons get expireTime 1, while TextureResourceHandler reuses cached
        // data only when expireTime is 2.
        entry.expireTime = 1

        val worker = MapCacheService.meshWorker
        val safety = TextureSequenceStep(entry, list, loader, key, callback)
        worker.loadPoiMesh(entry, safety)
    }
}
