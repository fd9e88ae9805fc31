/*
 * Creates an actor channel on the given scope that runs a GpsActor with no lock; create makes the
 * same call.
 */
package com.brisavik.knsdk.download2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

/** Starts a GPS actor in the scope; close the channel once its answer has come. */
object ChannelFactory {
    fun createChannel(aScope: CoroutineScope): SendChannel<GpsEventMessage> = aScope.actor(block = GpsActor())
    fun create(aScope: CoroutineScope) = createChannel(aScope)
}
