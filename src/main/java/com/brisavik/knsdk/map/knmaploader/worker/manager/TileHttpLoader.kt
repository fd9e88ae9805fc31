/*
 * Answers an update work item from its cached dic when the cached version matches the wanted one;
 * otherwise it downloads the item through GeoDownloadManager and hands the result to a
 * MapDataFetchCallback.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.UpdateWorkData
import com.brisavik.knsdk.common.objects.KNError
import java.io.Serializable
import kotlin.jvm.internal.Ref

class TileHttpLoader(private val geoDownloadManager: GeoDownloadManager) {

    fun request(workDataByUpdate: UpdateWorkData, callback: ((KNError?, Map<String, Serializable?>?) -> Unit)?) {
        val cached = workDataByUpdate.dic
        var md5: String? = null
        var version = 0
        // Without a dic, version stays 0 and md5 stays null, so a work item whose own version is 0
        // is answered from the branch below with null data and no download.
        if (cached != null) {
            version = cached["version"] as Int
            md5 = cached["md5"] as? String
        }
        if (version == workDataByUpdate.version) {
            val data = workDataByUpdate.dic?.get("data") as? ByteArray
            val res = mapOf<String, Serializable?>(
                "key" to workDataByUpdate.meshKey,
                "version" to workDataByUpdate.version,
                "data" to data,
                "md5" to md5
            )
            callback?.invoke(null, res)
        } else {
            // The cached md5 is wrapped in a Ref holder, so MapDataFetchCallback receives it as a
            // mutable cell; -1 goes where the other loaders pass a tile index.
            geoDownloadManager.fetch(
                -1,
                workDataByUpdate.url,
                workDataByUpdate.path,
                false,
                null,
                MapDataFetchCallback(callback, Ref.ObjectRef<String?>().also { it.element = md5 }, workDataByUpdate, this)
            )
        }
    }

    fun consume(consumeKey: String) {

    }
}
