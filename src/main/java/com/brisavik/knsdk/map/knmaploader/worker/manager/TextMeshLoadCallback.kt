/*
 * Decides what to do with one text mesh tile entry, given the URL and remote MD5 returned by a
 * lookup. A failure or a null URL drops the entry. An empty URL stores empty data and passes the
 * entry to the mesh worker with TextSkipCallback. A matching MD5 together with hitCount 2 reuses
 * the cached bytes through TextCompleteCallback. Anything else downloads the URL with
 * TextDataCallback. Every path carries the shared list, loader, prefix, force flag and callback
 * onward.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.state2.MapSettings

internal class TextMeshLoadCallback(
    private val entry: MeshTileAltEntry,
    private val list: ArrayList<MeshTileAltEntry>,
    private val loader: TileLoader,
    private val prefix: String,
    private val force: Boolean,
    private val callback: ((KNError?) -> Unit)?,
    private val suffix: String,
    private val manager: GeoDownloadManager
) : (KNError?, String?, String?) -> Unit {

    override fun invoke(error: KNError?, url: String?, remoteMd5: String?) {
        // Clears the TEXT query filter for this entry. It then continues with the rest of the
        // list, or ends with callback(null) when the list is empty.
        fun removeAndContinue() {
            MapCacheService.queryFilter.remove(KNQueryFilter.QueryType.TEXT, entry.index, entry.cacheKey)
            if (list.isNotEmpty()) {
                list.remove(entry)
                loader.loadText(list, prefix, force, callback)
            } else {
                callback?.invoke(null)
            }
        }

        if (url == null || error != null) {
            removeAndContinue()
            return
        }
        if (url.isEmpty()) {
            entry.expireTime = MapSettings.mapVersion
            entry.data = ByteArray(0)
            entry.label = ""

            entry.hitCount = 1

            MapCacheService.meshWorker.loadTextMesh(entry, TextSkipCallback(entry, list, loader, prefix, force, callback))
            return
        }

        // With no stored label, the local tag is the MD5 of the cached bytes, or null when there
        // are none.
        val localMd5 = entry.label ?: entry.data?.let { Md5Hasher.hash(it) }
        val canUseHttpCache = GeoDownloadManager.equalsNonNull(manager, remoteMd5, localMd5) &&
                GeoDownloadManager.isSameContent(manager, remoteMd5, localMd5) && (entry.hitCount == 2)

        if (canUseHttpCache) {
            entry.expireTime = MapSettings.mapVersion
            entry.label = remoteMd5
            MapCacheService.meshWorker.loadTextMesh(entry, TextCompleteCallback(entry, list, loader, prefix, force, callback))
        } else {
            // Retry count starts at 0, and remoteMd5 and suffix go to the data callback for
            // tagging the entry.
            TileLoader.downloadWithRetry(
                0,
                KNHttpRequestType.KNHttpRequestType_TextMesh,
                loader,
                url,
                remoteMd5,
                TextDataCallback(entry, list, loader, prefix, force, callback, remoteMd5, suffix),
                true
            )
        }
    }
}
