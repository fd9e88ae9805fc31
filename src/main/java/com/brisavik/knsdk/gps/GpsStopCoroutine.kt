package com.brisavik.knsdk.gps

import com.brisavik.knsdk.common.gps.KNGPSManager
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.ChannelFactory
import com.brisavik.knsdk.download2.GpsEventMessage

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withContext

/**
 * Sends one message with the GPS manager's GPS receivers through a channel created in this block's
 * scope, and returns only after the consumer completes the deferred and the channel is closed.
 */
class GpsStopCoroutine(private val gpsManager: KNGPSManager) {
    suspend operator fun invoke() {
        withContext(CoroutineDispatchers.dispatcher()) {
            val channel = ChannelFactory.create(this)
            val response = CompletableDeferred<Unit>()
            channel.send(GpsEventMessage(5,
                gpsManager._gpsReceivers, null, response))
            // Never resumes if the consumer does not complete the deferred.
            response.await()
            channel.close()
        }
    }
}
