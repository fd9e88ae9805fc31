/*
 * A ResponseBody that keeps the wrapped body's length and type but returns a buffered
 * ProgressSource as its source. Every byte the caller reads therefore passes through progress
 * counting.
 */
package com.brisavik.knsdk.netclient

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.hash.FileDownloadInfo
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.buffer

internal class ProgressResponseBody(val url: String?, val responseBody: ResponseBody, val globalInfo: FileDownloadInfo, val progressCallback: ((KNError?, FileDownloadInfo?) -> Unit)?, val totalLength: Long, val downloadInfo: FileDownloadInfo?) : ResponseBody() {
    private lateinit var bufferedSource: BufferedSource

    override fun contentLength(): Long = responseBody.contentLength()
    override fun contentType(): MediaType? = responseBody.contentType()
    override fun source(): BufferedSource = bufferedSource

    init {
        // The source is built once here, so each source() call returns the same buffer and the
        // byte counts stay continuous.
        bufferedSource = wrapSource(responseBody.source()).buffer()
    }

    fun wrapSource(source: BufferedSource): ProgressSource {
        return ProgressSource(source, this)
    }
}
