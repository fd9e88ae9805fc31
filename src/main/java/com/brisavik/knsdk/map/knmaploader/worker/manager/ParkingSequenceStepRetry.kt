/*
 * Same steps as ParkingSequenceStep. ParkingFetchResponseHandler passes this one to
 * loadParkingMesh, so each successful download continues the chain here, and the worker's error is
 * ignored.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.common.objects.KNError

/**
 * @param entry 현재 처리 중인 ImageCacheEntry
 * @param list  순차 로딩을 기다리는 entry 목록
 */
class ParkingSequenceStepRetry(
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
