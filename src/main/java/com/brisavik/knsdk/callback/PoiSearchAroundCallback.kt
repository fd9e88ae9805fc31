/*
 * Turns a raw nearby-search reply into a KNPoiSearchAroundResult callback. invoke forwards to
 * handleResponse, which checks the error first and otherwise parses the bytes. Either outcome is
 * posted to the main looper rather than delivered inline. A null user callback makes every
 * delivery a no-op.
 */
package com.brisavik.knsdk.callback

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.api.objects.KNPoiSearchAroundResult
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.objects.KNError

internal class PoiSearchAroundCallback constructor(private val callback: Function2<KNError?, KNPoiSearchAroundResult?, Unit>?) :
    Function2<ByteArray?, KNError?, Unit> {
    companion object {
        /**
         * notify
         * @param error error
         */
        private fun notifyError(
            callback: Function2<KNError?, KNPoiSearchAroundResult?, Unit>?,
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
            callback: Function2<KNError?, KNPoiSearchAroundResult?, Unit>?,
            result: KNPoiSearchAroundResult?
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
        // A non-null error wins over any data and is delivered as (error, null).
        if (error != null) {
            Handler(Looper.getMainLooper()).post {
                notifyError(callback, error)
            }
            return
        }

        // JSON decoding and result construction happen before posting, on whatever thread called
        // invoke. Null data ends up as a (null, null) delivery.
        val json = data?.let { JsonUtils2.bytesToJSONObject(data) }
        val resultObj = json?.let { KNPoiSearchAroundResult(json) }
        Handler(Looper.getMainLooper()).post {
            notifyResult(callback, resultObj)
        }
    }

    /**
     * Lets this object be passed wherever a (ByteArray?, KNError?) function is expected.
     */
    override fun invoke(p1: ByteArray?, p2: KNError?) {
        this.handleResponse(p1, p2)
    }
}
