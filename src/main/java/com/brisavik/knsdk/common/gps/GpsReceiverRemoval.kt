/*
 * Sends a code 1 message carrying the manager's GPS receivers and one receiver to a fresh channel.
 * It then suspends until the channel's consumer completes the deferred.
 */
package com.brisavik.knsdk.common.gps

import com.brisavik.knsdk.download2.ChannelFactory
import com.brisavik.knsdk.download2.GpsEventMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class GpsReceiverRemoval(
    private val manager: KNGPSManager,
    private val receiver: KNGPSReceiver
) {
    suspend fun remove(scope: CoroutineScope) {
        val channel = ChannelFactory.createChannel(scope)
        val deferred = CompletableDeferred<Unit>()
        channel.send(
            GpsEventMessage(
                1,
                manager.gpsReceivers,
                receiver,
                deferred
            )
        )
        deferred.await()
        // The channel is closed only after that completion, so the consumer has handled the
        // message by then.
        channel.close()
    }
}
