/*
 * Receives downloaded text-mesh bytes for one entry in a list that is processed in sequence. On
 * error the entry's text query is dropped and loading continues with the rest through
 * loader.loadText. On success the bytes, label and map version are stored on the entry, and the
 * mesh worker loads it and continues through TextQueryNextCallback.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.state2.MapSettings

class TextDataCallback(
    private val entry: MeshTileAltEntry,
    private val list: ArrayList<MeshTileAltEntry>,
    private val loader: TileLoader,
    private val key: String,
    private val forceLoad: Boolean,
    private val callback: ((KNError?) -> Unit)?,
    private val label: String?,
    private val suffix: String
) : (KNError?, ByteArray?) -> Unit {

    override fun invoke(
        errorCode: KNError?, data: ByteArray?) {
        if (errorCode != null) {
            MapCacheService.queryFilter.remove(KNQueryFilter.QueryType.TEXT, entry.index, entry.cacheKey)

            // When the list is already empty, the callback gets null even though the download
            // failed.
            if (list.isEmpty()) {
                callback?.invoke(null)
                return
            }
            list.remove(entry)
            loader.loadText(list, key, forceLoad, callback)
            return
        }

        // expireTime takes the current map version here, and hitCount is reset to 1 before the
        // worker loads the entry.
        entry.expireTime = MapSettings.mapVersion
        entry.data = data
        entry.label = label

        val path = if (suffix.isNotEmpty()) key + suffix else key
        entry.hitCount = 1

        val worker = MapCacheService.meshWorker
        val safety = TextQueryNextCallback(entry, list, loader, key, forceLoad, callback)
        worker.loadTextMeshWithListener(entry, safety)
    }
}
