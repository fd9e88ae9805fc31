/*
 * Fills a caller-owned reference with GPS history produced by an actor from the GPS manager's
 * current data list. load switches to a dedicated dispatcher, starts a GpsActor, sends it one
 * message carrying a CompletableDeferred, waits for the reply, stores it in gpsHistories and
 * closes the actor.
 */
package com.brisavik.knsdk.trip.kntrip

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.GpsActor
import com.brisavik.knsdk.download2.GpsEventMessage
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.withContext
import org.json.JSONArray

class GpsHistoryLoader internal constructor(
    private val gpsHistories: Ref.ObjectRef<JSONArray>,
) {
    suspend fun load(): Boolean =
        withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
            // A new actor is created on every call, so no actor state carries over between loads.
            val gpsActor = actor<GpsEventMessage>(block = GpsActor())
            val response: CompletableDeferred<JSONArray> = CompletableDeferred()
            // Throws a NullPointerException if KNSDK.gpsManager has not been set.
            gpsActor.send(
                GpsEventMessage(
                    1,
                    KNSDK.gpsManager!!.gpsDataList,
                    null,
                    response
                )
            )
            // Suspends until the actor completes the deferred; if it never does, load never
            // returns.
            gpsHistories.element = response.await()
            // The Boolean returned by load is this close() result, not a measure of whether
            // history was found.
            gpsActor.close()
        }
}
