/*
 * Runs once the mesh worker has reloaded a traffic route tile entry whose cached data was kept. It
 * stamps the entry's TRAFFIC query as DONE. It then removes the entry from the shared list and
 * asks the loader for the next one, or calls callback with null when the list is empty, whatever
 * error it receives.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.common.objects.KNError

/**
 * 완료 콜백.
 * - entry 완료 처리 후 다음 항목을 이어서 처리
 */
class TrafficMeshListener(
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
