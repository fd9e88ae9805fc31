/*
 * Counts the bytes read from a response body, adds them to debug statistics, and reports progress
 * through the body's callback after each read. When no total length is known, it reports only the
 * running byte count; otherwise it also computes a percentage.
 */
package com.brisavik.knsdk.netclient

import com.brisavik.knsdk.KN_DEBUG_MODE
import com.brisavik.knsdk.packetreport.PacketStats
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource

internal class ProgressSource(source: BufferedSource, val progressBody: ProgressResponseBody) : ForwardingSource(source)  {
    /**
     * Running total across all reads on this source; it is never reset.
     */
    private var bytesRead = 0L

    override fun read(sink: Buffer, byteCount: Long): Long {
        val result = super.read(sink, byteCount)
        // An end-of-stream result (-1) adds nothing to the total.
        val currentLengthRead = when (result) {
            -1L -> 0L
            else -> result
        }
        bytesRead += currentLengthRead

        if (KN_DEBUG_MODE()) {
            PacketStats.sentPerApi
            PacketStats.receivedBytes += currentLengthRead
            progressBody.url?.let { aA ->
                if (currentLengthRead > 0) {
                    PacketStats.receivedPerApi[aA]
                        ?.plus(currentLengthRead)
                        ?.let { aSize -> PacketStats.receivedPerApi[aA] = aSize }
                        ?: run   {PacketStats.receivedPerApi.put(aA, currentLengthRead)}
                }
            }
        }

        // This branch runs on every read, including the final -1 read, so the last callback
        // carries the full byte count.
        if (progressBody.totalLength <= 0L) {
            progressBody.run {
                // When per-file info is given, it is updated instead of the shared global info.
                val info = downloadInfo
                if (info != null) {
                    info.byteSize = bytesRead
                    progressCallback?.invoke(null, info)
                } else {
                    globalInfo.byteSize = bytesRead
                    progressCallback?.invoke(null, globalInfo)
                }
            }
        } else {
            // For example, 250 of 1000 bytes gives 25; the end-of-stream read gives 100.
            val progressRate = when (result) {
                -1L -> 100f
                else -> 100 * (bytesRead.toFloat() / progressBody.totalLength)
            }

            // Only rates from 0 to 99 are reported, so 995 of 1000 bytes (99.5) and the
            // end-of-stream 100 produce no callback.
            if (progressRate >= 0f && progressRate <= 99f) {
                progressBody.run {
                    val info = downloadInfo
                    if (info != null) {
                        info.byteSize = bytesRead
                        info.progress = progressRate
                        progressCallback?.invoke(null, info)
                    } else {
                        globalInfo.byteSize = bytesRead
                        globalInfo.progress = progressRate
                        progressCallback?.invoke(null, globalInfo)
                    }
                }
            }
        }
        return result
    }
}
