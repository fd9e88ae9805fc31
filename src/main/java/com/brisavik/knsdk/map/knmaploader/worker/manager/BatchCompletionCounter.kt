package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.common.objects.KNError
import java.util.Queue
import kotlin.jvm.internal.Ref.IntRef

/**
 * 배치 내 완료 개수를 세고, 모두 끝나면 다음 배치를 로드하거나 콜백을 호출
 *
 * @param counter 완료된 entry 개수
 */
class BatchCompletionCounter(
    val counter: IntRef,
    val total: Int,
    val pending: Queue<MeshTileEntry>,
    val callback: ((KNError?) -> Unit)?,
    val loader: TileLoader,
    val key: String,
    val persistent: Boolean,
) : (KNError?, MeshTileEntry) -> Unit {
    /**
     * Every completion counts, errors included. At total, the next batch is taken from pending,
     * or, if it is empty, callback fires with null.
     */
    override fun invoke(err: KNError?, entry: MeshTileEntry) {
        counter.element += 1
        if (counter.element >= total) {
            if (pending.isEmpty()) callback?.invoke(null)
            else TileLoader.loadGeometryBatch(loader, total, pending, key, persistent, callback)
        }
    }
}
