/*
 * Sends a code 0 message carrying the manager's settings receivers to a fresh channel, waits for
 * the consumer to complete the deferred with a receiver list, then passes the status and optional
 * bundle unchanged to each receiver on the main thread.
 */
package com.brisavik.knsdk.common.gps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.download2.ChannelFactory
import com.brisavik.knsdk.download2.GpsEventMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class GpsStatusDispatch(
    private val manager: KNGPSManager,
    private val status: Int,
    private val bundle: Bundle?
) {
    suspend fun dispatch(scope: CoroutineScope) {
        val channel = ChannelFactory.createChannel(scope)
        val deferred = CompletableDeferred<ArrayList<KNGPSSettingsReceiver>>()
        channel.send(GpsEventMessage(0, manager.settingsReceivers, null, deferred))
        // Suspends until the consumer completes the deferred; the channel stays open until then.
        val receivers = deferred.await()
        channel.close()

        Handler(Looper.getMainLooper()).post {
            notifyStatusChanged(receivers, status, bundle)
        }
    }

    companion object {
        private fun notifyStatusChanged(
            receivers: ArrayList<KNGPSSettingsReceiver>,
            status: Int,
            bundle: Bundle?
        ) {
            // A receiver that throws stops delivery to those after it, and the exception is
            // swallowed.
            try {
                for (receiver in receivers) {
                    receiver.onStatusChanged(status, bundle)
                }
            } catch (_: Exception) {
            }
        }
    }
}
