/*
 * Adapts a raw bytes-and-error reply into a typed POI detail callback. handleResponse, reached
 * through invoke, either forwards the error or parses the bytes into KNPoiDetailResult. Both
 * outcomes are posted to the main looper, so the user callback runs on the main thread after
 * handleResponse has returned.
 */
package com.brisavik.knsdk.callback

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.api.objects.KNPoiDetailResult
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.objects.KNError

internal class PoiDetailCallback constructor(private val callback: Function2<KNError?, KNPoiDetailResult?, Unit>?) :
    Function2<ByteArray?, KNError?, Unit> {
    companion object {
        /**
         * notify
         * @param error error
         */
        private fun notifyError(
            callback: Function2<KNError?, KNPoiDetailResult?, Unit>?,
            error: KNError
        ) {
            callback?.let {
                it.invoke(error, null)
            }
        }

        /**
         * notify
         * @param result result
         */
        private fun notifyResult(
            callback: Function2<KNError?, KNPoiDetailResult?, Unit>?,
            result: KNPoiDetailResult?
        ) {
            callback?.let {
                it.invoke(null, result)
            }
        }
    }

    /**
     * 응답 수신
     * @param data responseData
     * @param error error
     */
    fun handleResponse(data: ByteArray?, error: KNError?) {
        // An error skips parsing entirely, and the callback gets (error, null) while any data is
        // ignored.
        if (error != null) {
            Handler(Looper.getMainLooper()).post {
                notifyError(callback, error)
            }
            return
        }

        // Parsing runs on the calling thread. With null data the callback receives (null, null),
        // so a null result alone does not signal an error.
        val json = data?.let { JsonUtils2.bytesToJSONObject(data) }
        val resultObj = json?.let { KNPoiDetailResult(json) }
        Handler(Looper.getMainLooper()).post {
            notifyResult(callback, resultObj)
        }
    }

    override fun invoke(p1: ByteArray?, p2: KNError?) {
        this.handleResponse(p1, p2)
    }
}
