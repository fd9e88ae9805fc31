/*
 * Runs one message through a short-lived actor built from GpsActor on the shared dispatcher,
 * handing it the GPS manager's data list and suspending until the actor signals completion.
 */
package com.brisavik.knsdk.gps

import com.brisavik.knsdk.common.gps.KNGPSManager
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.GpsActor
import com.brisavik.knsdk.download2.GpsEventMessage

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.withContext

class GpsActorCoroutine(private val gpsManager: KNGPSManager) {
    suspend operator fun invoke() {
        withContext(CoroutineDispatchers.dispatcher()) {
            System.currentTimeMillis()
            val channel = actor(block = GpsActor())
            val response = CompletableDeferred<Unit>()
            channel.send(GpsEventMessage(2,
                gpsManager._gpsDataList, null, response))
            // Suspends until the actor completes the deferred; if the actor never completes it,
            // this call never resumes.
            response.await()
            // The actor is a child of this withContext block, which cannot return until that child
            // finishes, so closing here lets an actor that reads until close end.
            channel.close()
        }
    }
}
