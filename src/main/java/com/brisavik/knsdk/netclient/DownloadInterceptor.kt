/*
 * Wraps each download response so its body reports read progress: the response from the rest of
 * the chain is rebuilt with a Connection: close header, and its body is replaced by a
 * ProgressResponseBody.
 */
package com.brisavik.knsdk.netclient

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.hash.FileDownloadInfo
import okhttp3.Interceptor
import okhttp3.Response

internal class DownloadInterceptor(
    val url: String?,
    val progressCallback: ((KNError?, FileDownloadInfo?) -> Unit)?,
    val globalInfo: FileDownloadInfo,
    val totalLength: Long,
    val downloadInfo: FileDownloadInfo?
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        // When the response has no body, the body is set to null and no progress is reported.
        return originalResponse.newBuilder()
            .addHeader("Connection", "close")
            .body(originalResponse.body?.let { resBody -> ProgressResponseBody(url, resBody, globalInfo, progressCallback, totalLength, downloadInfo) })
            .build()
    }
}
