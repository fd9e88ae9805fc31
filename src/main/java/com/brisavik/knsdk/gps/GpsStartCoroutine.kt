package com.brisavik.knsdk.gps

import com.brisavik.knsdk.common.gps.KNGPSManager
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.ChannelFactory
import com.brisavik.knsdk.download2.GpsEventMessage

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withContext

/**
 * Sends one message with the GPS manager's settings receivers through a channel from
 * ChannelFactory, then suspends until the consumer completes the attached deferred.
 */
class GpsStartCoroutine(private val gpsManager: KNGPSManager) {
    suspend operator fun invoke() {
        withContext(CoroutineDispatchers.dispatcher()) {
            val channel = ChannelFactory.create(this)
            val response = CompletableDeferred<Unit>()
            // Uses the same message code as the pause and stop coroutines; only the receiver list
            // passed differs.
            channel.send(GpsEventMessage(5,
                gpsManager._settingsReceivers, null, response))
            response.await()
            // Closed once the reply arrives, so nothing else can be sent on it.
            channel.close()
        }
    }
}
