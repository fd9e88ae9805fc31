/*
 * Builds KNGWRetrofitClient instances that always use the packet request type and a null last
 * argument. The builders differ only in what fills the key and callback slots: either a request
 * key with a map download callback, or no key with a plain result lambda.
 */
package com.brisavik.knsdk.netclient

import com.brisavik.knsdk.common.network.http.KNGWRetrofitClient
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download.MapFileDownloadCallback

object HttpRequests {

    fun createPacketRequest(
        aUrl: String,
        body: Any?,
        requestKey: String?,
        callback: MapFileDownloadCallback?
    ): KNGWRetrofitClient {
        // The MapFileDownloadCallback goes into the same slot that the other builder fills with a
        // lambda.
        return KNGWRetrofitClient(
            aUrl,
            body,
            KNHttpRequestType.KNHttpRequestType_Packet,
            requestKey,
            callback,
            null
        )
    }

    fun createPacketRequestWithCallback(
        aUrl: String,
        body: Any?,
        callback: ((response: ByteArray?, error: KNError?) -> Unit)?
    ): KNGWRetrofitClient {
        return KNGWRetrofitClient(
            aUrl,
            body,
            KNHttpRequestType.KNHttpRequestType_Packet,
            null,
            callback,
            null
        )
    }

    /**
     * create, post and createRequest are plain aliases. Each returns the same client as
     * createPacketRequestWithCallback, so the name post does not select anything different.
     */
    fun create(aUrl: String, body: Any?, callback: ((response: ByteArray?, error: KNError?) -> Unit)?) =
        createPacketRequestWithCallback(aUrl, body, callback)

    fun post(aUrl: String, body: Any?, callback: ((response: ByteArray?, error: KNError?) -> Unit)?) =
        createPacketRequestWithCallback(aUrl, body, callback)

    fun createRequest(aUrl: String, body: Any?, callback: ((response: ByteArray?, error: KNError?) -> Unit)?) =
        createPacketRequestWithCallback(aUrl, body, callback)
}
