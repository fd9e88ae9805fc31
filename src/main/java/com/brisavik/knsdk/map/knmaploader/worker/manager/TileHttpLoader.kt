package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.UpdateWorkData
import com.brisavik.knsdk.common.objects.KNError

internal class TileHttpLoader(private val geoDownloadManager: GeoDownloadManager) {

    fun request(workDataByUpdate: UpdateWorkData, callback: ((KNError?, Map<String, Any?>) -> Unit)) {
        val cached = workDataByUpdate.cachedInfo
        var md5: String? = null
        var version = 0
        if (cached != null) {
            // When cachedInfo exists it must hold an Int under "version". With no cache, version
            // stays 0.
            version = cached["version"] as Int
            md5 = cached["md5"] as? String
        }
        // A matching version is answered from cachedInfo with no network call. The result map
        // always holds key, version, data and md5.
        if (version == workDataByUpdate.version) {
            val data = workDataByUpdate.cachedInfo?.get("data") as? ByteArray
            val res = mapOf(
                "key" to workDataByUpdate.key,
                "version" to workDataByUpdate.version,
                "data" to data,
                "md5" to md5
            )
            callback.invoke(null, res)
        } else {
            workDataByUpdate.key.toString()
            // Index -1 is passed because an update request is not tied to a tile index. The cached
            // md5 goes along to the callback.
            geoDownloadManager.fetch(
                -1,
                workDataByUpdate.callId,
                workDataByUpdate.url,
                false,
                null,
                MapDataFetchCallback(callback, md5, workDataByUpdate, this)
            )
        }
    }

    fun consume(consumeKey: String) {

    }
}
