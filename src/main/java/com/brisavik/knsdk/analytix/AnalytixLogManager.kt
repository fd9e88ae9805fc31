package com.brisavik.knsdk.analytix

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.KN_GW_URL_LOG_CLIENT_INDICATOR
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.codec.Base64Utils
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.netclient.HttpRequests

/**
 * Buffers logs and posts them as one batch, about a minute after the first log enters an empty
 * buffer.
 */
internal class AnalytixLogManager {

    private val logs = mutableListOf<AnalytixLog>()
    private val pendingLogs = mutableListOf<AnalytixLog>()
    internal val handler = LogFlushHandler(Looper.getMainLooper())

    inner class LogFlushHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            try {
                // When "END" is true, a failed send clears queued messages instead of retrying.
                val isDestroy = msg.data.getBoolean("END", false)
                if (logs.isNotEmpty()) {
                    synchronized(logs) {
                        // The buffer moves to pendingLogs under the lock, so later addLog calls
                        // start a new batch.
                        pendingLogs.clear()

                        pendingLogs.addAll(logs)

                        logs.clear()

                        val writer = BinaryWriter()

                        // Batch header is the format tag, the SDK version as a long and the record
                        // count, followed by each record.
                        writer.writeString("V1")
                        writer.writeLong(KNSDK.sdkVersion().toLong())
                        writer.writeInt(pendingLogs.size)

                        pendingLogs.forEach { log ->
                            log.write(writer)
                        }
                        val bytes = writer.toByteArray()
                        val encodedStr = bytes?.let { Base64Utils.encodeBase64String(it) }
                        encodedStr?.let {
                            val packetRequest = HttpRequests.createPacketRequestWithCallback(KNGetUrlForGWServer(KN_GW_URL_LOG_CLIENT_INDICATOR), encodedStr) { responseData, error ->
                                synchronized(logs) {
                                    if (error != null) {
                                        synchronized(handler) {
                                            if (!isDestroy) {
                                                // On failure the batch returns to logs and a retry
                                                // is scheduled in 60 seconds.
                                                logs.addAll(pendingLogs)
                                                handler.sendEmptyMessageDelayed(242578, 1000 * 60)
                                            } else {
                                                this.removeCallbacksAndMessages(null)
                                            }
                                        }
                                    }
                                    // pendingLogs is cleared after both success and failure.
                                    pendingLogs.clear()
                                }
                            }
                            packetRequest.launch("POST")
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    internal fun addLog(logData: AnalytixLog) {
        try {
            // Only a log entering an empty buffer schedules a flush, and hasMessages keeps a
            // second timer from being queued.
            if (logs.isEmpty()) {
                synchronized(handler) {
                    if (!handler.hasMessages(242578)) {
                        handler.sendEmptyMessageDelayed(242578, 1000 * 60)
                    }
                }
            }
            synchronized(logs) {
                logs.add(logData)
            }
        } catch (e: Exception) {

        }
    }
}
