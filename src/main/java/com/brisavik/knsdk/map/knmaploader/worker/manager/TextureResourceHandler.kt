/*
 * Decides how to handle the resolved URL and label for one POI icon entry while a list of texture
 * entries is processed in order. There are four paths. A failure drops the texture query and
 * continues with loader.loadTextures. An empty URL stores empty data. A matching label on an entry
 * whose expireTime is 2 reuses the cached bytes. Any other case downloads the resource, and its
 * bytes arrive in TextureDataCallback. Each path that does not fail passes the entry to a callback
 * that carries on with the list.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.state2.MapSettings

class TextureResourceHandler(
    private val entry: PoiIconEntry,
    private val list: ArrayList<PoiIconEntry>,
    private val loader: TileLoader,
    private val key: String,
    private val callback: ((KNError?) -> Unit)?,
    private val suffix: String,
    private val manager: GeoDownloadManager
) : (KNError?, String?, String?) -> Unit {

    override fun invoke(downloadCode: KNError?, url: String?, label: String?) {
        // A null URL counts as a failure; when no entries remain, the error is forwarded
        // to the callback.
        if (url == null || downloadCode != null) {
            // This handler reports error status 1, while TextureDataCallback reports download
            // failures as 5.
            MapCacheService.listeners[entry.index]?.onErrorStatus(1, downloadCode)
            MapCacheService.queryFilter.remove(KNQueryFilter.QueryType.TEXTURE, entry.index, entry.cacheKey)

            if (list.isEmpty()) {
                callback?.invoke(downloadCode)
                return
            }
            list.remove(entry)
            loader.loadTextures(list, key, callback)
            return
        }

        // Empty URL: cache an empty entry
        if (url.isEmpty()) {
            MapCacheService.listeners[entry.index]?.onStatus(5)
            entry.hitCount = MapSettings.poiIconVersion
            // A zero-length array and an empty label stand for an icon with no content. Its
            // expireTime of 1 does not meet the reuse condition below.
            entry.data = ByteArray(0)
            entry.label = ""

            val cachePath = if (suffix.isNotEmpty()) key + suffix else key

            entry.expireTime = 1

            val worker = MapCacheService.meshWorker
            val skipHandler = TextureSkipCallback(entry, list, loader, key, callback)
            worker.loadPoiMesh(entry, skipHandler)
            return
        }

        // Skip the download if the cached label matches the new label
        val cacheLabel = entry.label ?: entry.data?.let { Md5Hasher.hash(it) }
        val labelsMatch = GeoDownloadManager.equalsNonNull(manager, label, cacheLabel)
        // isSameContent runs only when equalsNonNull has already matched the labels, so a label
        // mismatch goes straight to the download.
        val contentSame = if (labelsMatch) GeoDownloadManager.isSameContent(manager, label, cacheLabel) else false

        if (contentSame && entry.expireTime == 2) {
            // Use existing cache
            entry.hitCount = MapSettings.poiIconVersion
            entry.label = label

            val worker = MapCacheService.meshWorker
            val matchHandler = TextureCompleteCallback(entry, list, loader, key, callback)
            // TextureCompleteCallback marks the query DONE and moves on to the next entry after
            // the worker loads the cached mesh.
            worker.loadPoiMesh(entry, matchHandler)
            return
        }

        // The downloaded bytes come back to TextureDataCallback, which stores them on the entry
        // and continues the list.
        TileLoader.downloadWithRetry(
            0,
            KNHttpRequestType.KNHttpRequestType_Resource,
            loader,
            url,
            label,
            TextureDataCallback(entry, list, loader, key, callback, label, suffix),
            true
        )
    }
}
