/*
 * Converts a raw search reply into a KNSearchResult callback. handleResponse, called through
 * invoke, reports the error if there is one and otherwise decodes the bytes. The user callback
 * always runs later on the main thread through a posted Handler message, and it is skipped when
 * null.
 */
package com.brisavik.knsdk.callback

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.api.objects.KNSearchResult
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.objects.KNError

internal class SearchResultCallback constructor(private val callback: Function2<KNError?, KNSearchResult?, Unit>?) :
    Function2<ByteArray?, KNError?, Unit> {
    companion object {
        /**
         * notify
         * @param error error
         */
        private fun notifyError(
            callback: Function2<KNError?, KNSearchResult?, Unit>?,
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
            callback: Function2<KNError?, KNSearchResult?, Unit>?,
            result: KNSearchResult?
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
        // Errors are reported without touching the data, and the result argument is null.
        if (error != null) {
            Handler(Looper.getMainLooper()).post {
                notifyError(callback, error)
            }
            return
        }

        // Decoding happens on the caller's thread, and only the delivery is posted. Missing data
        // gives a null result with a null error.
        val json = data?.let { JsonUtils2.bytesToJSONObject(data) }
        val resultObj = json?.let { KNSearchResult(json) }
        Handler(Looper.getMainLooper()).post {
            notifyResult(callback, resultObj)
        }
    }

    /**
     * Exposes handleResponse under the Function2 signature that network code invokes.
     */
    override fun invoke(p1: ByteArray?, p2: KNError?) {
        this.handleResponse(p1, p2)
    }
}
