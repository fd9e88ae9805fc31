/*
 * Creates KNRetrofitClient instances and holds one shared single-thread executor; the two builders
 * differ only in the positional arguments they pass to the constructor.
 */
package com.brisavik.knsdk.netclient

import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.network.http.KNRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.hash.FileDownloadInfo
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ExecutorRequests {
    /**
     * Tasks submitted here run one at a time, in submission order, on a single thread.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun createRequest(
        aUrl: String,
        aReqType: KNHttpRequestType,
        aCb: ((result: ByteArray?, error: KNError?) -> Unit)?
    ): KNRetrofitClient {
        // Passes a zero limit, false for the flag that the download builder sets to true, and null
        // for the failure callback and the download info.
        return KNRetrofitClient(
            0L,
            aUrl,
            aReqType,
            aCb,
            false,
            null,
            null
        )
    }

    fun createDownloadRequest(
        aTimeoutLimit: Long,
        aUrl: String,
        aReqType: KNHttpRequestType,
        aCb: ((result: ByteArray?, error: KNError?) -> Unit)?,
        aFailCb: ((KNError?, FileDownloadInfo?) -> Unit)?,
        aFileDownloadInfo: FileDownloadInfo?
    ): KNRetrofitClient {
        return KNRetrofitClient(
            aTimeoutLimit,
            aUrl,
            aReqType,
            aCb,
            true,
            aFailCb,
            aFileDownloadInfo
        )
    }
}
