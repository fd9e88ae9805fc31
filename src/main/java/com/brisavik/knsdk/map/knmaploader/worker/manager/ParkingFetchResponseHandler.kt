/*
 * Handles one parking download in a chain that loads entries one at a time. On error the query
 * leaves the filter, the listener gets error status 7 and the chain moves on. On success the bytes
 * go to the mesh worker, whose completion through ParkingSequenceStepRetry continues the chain.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.api.ErrorListener
import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.state2.MapSettings

/**
 * @param entry 현재 처리 중인 ImageCacheEntry
 * @param list  순차 로딩을 기다리는 entry 목록
 */
class ParkingFetchResponseHandler(
    val entry: ImageCacheEntry,
    val list: ArrayList<ImageCacheEntry>,
    val loader: TileLoader,
    val key: String,
    val callback: ((KNError?) -> Unit)?,
    val prefix: String?,
    val suffix: String,
) : (KNError?, ByteArray?) -> Unit {
    override fun invoke(error: KNError?, body: ByteArray?) {
        if (error != null) {
            MapCacheService.queryFilter.remove(KNQueryFilter.QueryType.PARKING, entry.index, entry.cacheKey)
            // A null listener slot yields null, so the status report is skipped.
            val errL = MapCacheService.listeners[entry.index] as ErrorListener?
            errL?.onErrorStatus(7, error)
            // The current entry is removed and the remaining list goes to loadParking. The final
            // callback fires with null only when the list was already empty.
            if (list.isNotEmpty()) {
                list.remove(entry)
                loader.loadParking(list, key, callback)
            } else {
                callback?.invoke(null)
            }
            return
        }
        val statusL = MapCacheService.listeners[entry.index] as ErrorListener?
        statusL?.onStatus(7)
        entry.expireTime = MapSettings.parkinglotVersion
        entry.data = body
        entry.label = prefix
        if (!suffix.isEmpty()) StringBuilder().run { append(key); append(suffix); toString() }
        entry.hitCount = 1
        MapCacheService.meshWorker.loadParkingMesh(entry, ParkingSequenceStepRetry(entry, list, loader, key, callback))
    }
}
