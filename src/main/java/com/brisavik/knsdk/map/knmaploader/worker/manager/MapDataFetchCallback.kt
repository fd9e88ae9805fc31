/*
 * Handles the answer of a tile version check and hands the outcome to the optional callback. An
 * error is passed straight through. A missing CDN URL or md5, or an md5 equal to the one in
 * md5Ref, yields a map built from the request's stored data and md5Ref's value. A different md5
 * starts a GET to the CDN URL, and the reply is left to the redirect and tile callbacks.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.UpdateWorkData
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.netclient.ExecutorRequests
import java.io.Serializable
import kotlin.jvm.internal.Ref

class MapDataFetchCallback(
    private val callback: ((KNError?, Map<String, Serializable?>?) -> Unit)?,
    private val md5Ref: Ref.ObjectRef<String?>,
    private val request: UpdateWorkData,
    private val loader: TileHttpLoader
) : (KNError?, String?, String?) -> Unit {

    override fun invoke(error: KNError?, cdnUrl: String?, md5: String?) {
        if (error != null) {
            callback?.invoke(error, null)
            return  // 에러면 즉시 종료
        }

        // A missing URL or md5 is handled like a match, so the caller gets the data the request
        // already holds.
        if (cdnUrl.isNullOrEmpty() || md5.isNullOrEmpty()) {
            callback?.invoke(null, mapOf(
                "key" to request.meshKey,
                "version" to request.version,
                "data" to request.dic?.get("data") as? ByteArray,
                "md5" to md5Ref.element
            ))
            return
        }

        // md5가 다르면 cdnUrl에서 새로 받는다
        if (md5 != md5Ref.element) {
            val reqType = request.requestType
            val onRedirectData = TileDataCallback(callback, request, md5)

            ExecutorRequests.createRequest(
                cdnUrl,
                reqType,
                RedirectFetchCallback(0, reqType, loader, md5, cdnUrl, onRedirectData)
            ).launch("GET")
            return
        }

        // When the md5 matches, the texture listener, if one is set, hears of it before the
        // callback is answered.
        MapCacheService.textureCallback?.onEvent(
            request.meshKey,
            request.tableName,
            request.version,
            md5
        )

        callback?.invoke(null, mapOf(
            "key" to request.meshKey,
            "version" to request.version,
            "data" to request.dic?.get("data") as? ByteArray,
            "md5" to md5Ref.element
        ))
    }
}
