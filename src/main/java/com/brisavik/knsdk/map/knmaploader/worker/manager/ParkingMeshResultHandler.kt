/*
 * Handles the resolved URL and label for one parking-mesh entry while a list of entries is worked
 * through one at a time. A failed or empty result drops the entry's parking query and continues
 * with loader.loadParking. A changed or stale entry is downloaded again through
 * ParkingFetchResponseHandler. A current entry is reused and handed to two background coroutines.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download.ResultNotifyLambda
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.state2.MapSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ParkingMeshResultHandler(
    private val entry: ImageCacheEntry,
    private val list: ArrayList<ImageCacheEntry>,
    private val loader: TileLoader,
    private val key: String,
    private val callback: ((KNError?) -> Unit)?,
    private val manager: GeoDownloadManager,
    private val suffix: String
) : (KNError?, String?, String?) -> Unit {

    override fun invoke(downloadCode: KNError?, url: String?, label: String?) {
        // An empty URL counts as a failure, and the listener at entry.index gets error status 7.
        if (url.isNullOrEmpty() || downloadCode != null) {
            MapCacheService.queryFilter.remove(KNQueryFilter.QueryType.PARKING, entry.index, entry.cacheKey)
            MapCacheService.listeners[entry.index]?.onErrorStatus(7, downloadCode)

            // The empty check runs before this entry is removed, and the callback gets null rather
            // than the download error.
            if (list.isEmpty()) {
                callback?.invoke(null)
                return
            }
            list.remove(entry)
            loader.loadParking(list, key, callback)
            return
        }

        // The stored label is used first; without one, an MD5 hash of the cached bytes takes its
        // place, and with neither the comparisons below see null.
        val cacheLabel = entry.label ?: entry.data?.let { Md5Hasher.hash(it) }
        // A download is forced if the labels are not equal, the content is judged different, or
        // expireTime is anything but 2.
        if (!GeoDownloadManager.equalsNonNull(manager, label, cacheLabel) || !GeoDownloadManager.isSameContent(manager, label, cacheLabel) || entry.expireTime != 2) {
            TileLoader.downloadWithRetry(
                0,
                KNHttpRequestType.KNHttpRequestType_ParkingMesh,
                loader,
                url,
                label,
                ParkingFetchResponseHandler(entry, list, loader, key, callback, label, suffix),
                true
            )
            return
        }

        entry.hitCount = MapSettings.parkinglotVersion
        entry.label = label

        // ParkingQueryTask runs on the parking cache dispatcher and continues the list through
        // ParkingSequenceStep, while ResultNotifyLambda runs on the write dispatcher in a separate
        // scope, so neither is ordered before the other.
        val safety = ParkingSequenceStep(entry, list, loader, key, callback)
        val cacheScope = CoroutineScope(CoroutineDispatchers.CacheDispatchers.cacheParking)
        cacheScope.launch { ParkingQueryTask(entry, safety).run() }

        val parseScope = CoroutineScope(CoroutineDispatchers.CacheDispatchers.writeLoader)
        parseScope.launch { ResultNotifyLambda(entry)() }
    }
}
