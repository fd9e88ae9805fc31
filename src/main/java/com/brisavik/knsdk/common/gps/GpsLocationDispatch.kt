/*
 * Sends a code 0 message carrying the manager's location receivers to a fresh channel, waits for
 * the channel's consumer to complete the deferred with a receiver list, then notifies each listed
 * receiver with the GPS data and location on the main thread.
 */
package com.brisavik.knsdk.common.gps

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.download2.ChannelFactory
import com.brisavik.knsdk.download2.GpsEventMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class GpsLocationDispatch(
    private val manager: KNGPSManager,
    private val data: KNGPSData,
    private val location: Location
) {
    suspend fun dispatch(scope: CoroutineScope) {
        val channel = ChannelFactory.createChannel(scope)
        val deferred = CompletableDeferred<ArrayList<KNLocationReceiver>>()
        channel.send(GpsEventMessage(0, manager.locationReceivers, null, deferred))
        // Suspends until the consumer completes the deferred; if it never does, the channel is
        // never closed.
        val receivers = deferred.await()
        channel.close()

        Handler(Looper.getMainLooper()).post {
            notifyLocationReceivers(receivers, data, location)
        }
    }

    companion object {
        private fun notifyLocationReceivers(
            receivers: ArrayList<KNLocationReceiver>,
            data: KNGPSData,
            location: Location
        ) {
            // A throwing receiver ends the loop, so later receivers miss this update.
            try {
                for (receiver in receivers) {
                    receiver.didReceiveLocationData(data, location)
                }
            } catch (_: Exception) {
            }
        }
    }
}
