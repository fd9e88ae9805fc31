/*
 * Runs after the mesh worker finishes one traffic route tile entry. It marks that entry's TRAFFIC
 * query as DONE in KNQueryFilter. It then removes the entry from the shared list and lets the
 * loader continue, or calls callback with null once the list is empty. The error argument is never
 * read.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.common.objects.KNError

/**
 * 완료 콜백.
 * - entry 완료 처리 후 다음 항목을 이어서 처리
 */
class ResourceFinishCallback(
    private val entry: RouteTileEntry,
    private val list: ArrayList<RouteTileEntry>,
    private val loader: TileLoader,
    private val prefix: String,
    private val callback: ((KNError?) -> Unit)?
) : (KNError?) -> Unit {

    override fun invoke(error: KNError?) {
        // 쿼리 완료 표시
        KNQueryFilter.putStepTimed(
            KNQueryFilter.QueryType.TRAFFIC,
            entry.index,
            entry.cacheKey,
            KNQueryFilter.QueryStep.DONE
        )

        if (list.isNotEmpty()) {
            list.remove(entry)
            loader.loadTraffic(list, prefix, callback)
        } else {
            callback?.invoke(null)
        }
    }
}
