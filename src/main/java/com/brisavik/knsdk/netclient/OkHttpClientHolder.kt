/*
 * Builds one OkHttp client per holder, with two interceptors that run in the order they are added.
 * The first adds headers and counts request bytes; the second wraps the response body to report
 * download progress. Both interceptors capture the url, callback, shared info and expected length
 * given here. Every holder reuses the connection pool and dispatcher from CoroutineDispatchers.
 */
package com.brisavik.knsdk.netclient

import com.brisavik.knsdk.KN_DEBUG_MODE
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.hash.FileDownloadInfo
import com.brisavik.knsdk.packetreport.PacketStats
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

internal class OkHttpClientHolder(
    url: String?,
    progressCallback: ((KNError?, FileDownloadInfo?) -> Unit)?,
    globalInfo: FileDownloadInfo,
    totalLength: Long,
    downloadInfo: FileDownloadInfo?
) {
    /**
     * A total length of zero makes ProgressSource report only byte counts, never a percentage.
     */
    constructor(
        url: String?,
        progressCallback: ((KNError?, FileDownloadInfo?) -> Unit)?,
        globalInfo: FileDownloadInfo
    ) : this(url, progressCallback, globalInfo, 0L, null)

    val okHttpClient: OkHttpClient =
        OkHttpClient.Builder().apply {
            addInterceptor {
                it.run {
                    val originRequest = request()
                    val toNetwork = originRequest.newBuilder()
                        .addHeader("Connection", "close")
                        .addHeader("sdk-request-time", System.currentTimeMillis().toString())
                        .build()

                    // A request without a body counts as zero bytes.
                    val requestBodySize = (toNetwork.body?.contentLength() ?: 0L)
                    if (KN_DEBUG_MODE()) {
                        PacketStats.sentBytes += requestBodySize
                        url?.let { aA ->
                            if (requestBodySize > 0) {
                                // Adds the size to the url's running total, or stores it as the
                                // first value when the url has no entry yet.
                                PacketStats.sentPerApi[aA]
                                    ?.plus(requestBodySize)
                                    ?.let { aSize -> PacketStats.sentPerApi[aA] = aSize }
                                    ?: run { PacketStats.sentPerApi.put(aA, requestBodySize) }
                            }
                        }
                    }
                    // Unlike the debug stats, this total grows for every request made through this
                    // client, whether or not debug mode is on.
                    globalInfo.requestLength += requestBodySize

                    proceed(toNetwork)
                }
            }
            addInterceptor(DownloadInterceptor(url, progressCallback, globalInfo, totalLength, downloadInfo))
            connectionPool(CoroutineDispatchers.NetworkDispatchers.connectionPool)
            dispatcher(CoroutineDispatchers.NetworkDispatchers.dispatcher)
            // The call timeout limits the whole call, including reading the body. The three
            // timeouts below limit each individual connect, read or write step.
            callTimeout(2, TimeUnit.MINUTES)
            connectTimeout(20, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
        }.retryOnConnectionFailure(true)
            .build()
}
