/*
 * Sends a code 0 message carrying the manager's location receivers to a fresh channel, waits for
 * the channel's consumer to complete the deferred with a receiver list, then passes only the
 * location to each receiver's mock callback on the main thread.
 */
package com.brisavik.knsdk.common.gps

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.download2.ChannelFactory
import com.brisavik.knsdk.download2.GpsEventMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class GpsMockLocationDispatch(
    private val manager: KNGPSManager,
    private val location: Location
) {
    suspend fun dispatch(scope: CoroutineScope) {
        val channel = ChannelFactory.createChannel(scope)
        val deferred = CompletableDeferred<ArrayList<KNLocationReceiver>>()
        channel.send(GpsEventMessage(0, manager.locationReceivers, null, deferred))
        // Suspends until the consumer completes the deferred; without that the channel stays open.
        val receivers = deferred.await()
        channel.close()

        Handler(Looper.getMainLooper()).post {
            notifyMockLocationReceivers(receivers, location)
        }
    }

    companion object {
        private fun notifyMockLocationReceivers(
            receivers: ArrayList<KNLocationReceiver>,
            location: Location
        ) {
            // The first receiver that throws stops delivery to the rest, and the exception is
            // dropped.
            try {
                for (receiver in receivers) {
                    receiver.didReceiveLocationDataFromMock(location)
                }
            } catch (_: Exception) {
            }
        }
    }
}
