package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.common.objects.KNError

/**
 * @param entry 현재 처리 중인 PoiIconEntry
 * @param list  순차 텍스처 로딩을 기다리는 entry 목록
 */
class TextureSequenceStep(
    val entry: PoiIconEntry,
    val list: ArrayList<PoiIconEntry>,
    val loader: TileLoader,
    val key: String,
    val callback: ((KNError?) -> Unit)?,
) : (KNError?) -> Unit {
    /**
     * Textures load one at a time. This entry is marked DONE and removed, then the rest load.
     * Callback fires only when the list was empty.
     */
    override fun invoke(error: KNError?) {
        KNQueryFilter.putStepTimed(KNQueryFilter.QueryType.TEXTURE, entry.index, entry.cacheKey, KNQueryFilter.QueryStep.DONE)
        if (list.isNotEmpty()) { list.remove(entry); loader.loadTextures(list, key, callback) }
        else callback?.invoke(null)
    }
}
