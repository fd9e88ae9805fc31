/*
 * Sends a message with code 1 through a channel, carrying the manager's settings-receiver list and
 * one receiver. It suspends until the reader completes a Boolean deferred, then closes the
 * channel; only completion is awaited, and the value is ignored.
 */
package com.brisavik.knsdk.common.gps

import com.brisavik.knsdk.download2.ChannelFactory
import com.brisavik.knsdk.download2.GpsEventMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.sendSettingsReceiverEvent(manager: KNGPSManager, receiver: KNGPSSettingsReceiver) {
    val channel = ChannelFactory.createChannel(this)
    val boolResult = CompletableDeferred<Boolean>()
    val message = GpsEventMessage(1, manager.settingsReceivers, receiver, boolResult)
    channel.send(message)
    boolResult.await()
    channel.close()
}
