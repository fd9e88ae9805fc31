package com.brisavik.knsdk.gps

import com.brisavik.knsdk.common.gps.KNGPSManager
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.ChannelFactory
import com.brisavik.knsdk.download2.GpsEventMessage

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withContext

/**
 * Sends one message with the GPS manager's location receivers to a channel created in this
 * withContext scope, then suspends until the receiving side completes the attached deferred.
 */
class GpsPauseCoroutine(private val gpsManager: KNGPSManager) {
    suspend operator fun invoke() {
        withContext(CoroutineDispatchers.dispatcher()) {
            val channel = ChannelFactory.create(this)
            val response = CompletableDeferred<Unit>()
            channel.send(GpsEventMessage(5,
                gpsManager._locationReceivers, null, response))
            // Waiting here keeps the channel open until the consumer has finished with the
            // message.
            response.await()
            // Closed only after the reply, so the consumer has already handled the single message
            // it was sent.
            channel.close()
        }
    }
}
