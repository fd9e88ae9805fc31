/*
 * Moves a parking load chain on after one entry's mesh is built. It marks the query DONE, then
 * removes the entry and loads the rest, or calls the final callback with null on an empty list.
 * The worker's error is ignored.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.common.objects.KNError

/**
 * @param entry 현재 처리 중인 ImageCacheEntry
 * @param list  순차 로딩을 기다리는 entry 목록
 */
class ParkingSequenceStep(
    val entry: ImageCacheEntry,
    val list: ArrayList<ImageCacheEntry>,
    val loader: TileLoader,
    val key: String,
    val callback: ((KNError?) -> Unit)?,
) : (KNError?) -> Unit {
    override fun invoke(error: KNError?) {
        KNQueryFilter.putStepTimed(KNQueryFilter.QueryType.PARKING, entry.index, entry.cacheKey, KNQueryFilter.QueryStep.DONE)
        if (list.isNotEmpty()) { list.remove(entry); loader.loadParking(list, key, callback) }
        else callback?.invoke(null)
    }
}
