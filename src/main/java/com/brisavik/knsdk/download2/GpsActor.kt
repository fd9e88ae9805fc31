/*
 * Runs as an actor body that drains the channel in order. For each message it locks aLock, or the
 * message's own list when aLock is null, applies the request, and completes the message's deferred
 * with the result.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.gps.KNGPSData
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.ActorScope
import org.json.JSONArray

/** The actor body that handles GpsEventMessages one by one, holding aLock (or the list) while it works. */
class GpsActor(private val aLock: Any? = null) : suspend (ActorScope<GpsEventMessage>) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: ActorScope<GpsEventMessage>) {
        // Messages are handled strictly one after another, so an answer means every earlier
        // message on this channel has been applied.
        for (message in scope.channel) {
            val list = message.list as MutableList<Any?>
            val answer: Any = synchronized(aLock ?: list) {
                when {
                    // add answers its Boolean, remove answers false when the item is absent, and
                    // clear and unknown types answer Unit.
                    message.type == 0 && message.item != null -> list.add(message.item)
                    message.type == 0 -> ArrayList(list)
                    message.type == 1 && message.item != null -> list.remove(message.item)
                    // Only KNGPSData entries reach the JSON array; any other entries are left out.
                    message.type == 1 -> JSONArray(list.filterIsInstance<KNGPSData>().map { it.toDictionary() })
                    message.type == 2 -> list.clear()
                    else -> Unit
                }
            }
            (message.response as CompletableDeferred<Any>).complete(answer)
        }
    }
}
