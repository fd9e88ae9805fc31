/*
 * Starts a GpsActor in this scope and hands it the manager's gpsDataList and recentGpsData. It
 * suspends until the actor completes a Boolean deferred, then closes the actor's channel; only
 * completion matters, since the Boolean's value is never read.
 */
package com.brisavik.knsdk.common.gps

import com.brisavik.knsdk.download2.GpsActor
import com.brisavik.knsdk.download2.GpsEventMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.actor

internal suspend fun CoroutineScope.sendRecentGpsData(manager: KNGPSManager) {
    val requestTime = System.currentTimeMillis()
    val sendChannel = this.actor(block = GpsActor(null))
    val boolResult = CompletableDeferred<Boolean>()
    val message = GpsEventMessage(0, manager.gpsDataList, manager.recentGpsData, boolResult)
    sendChannel.send(message)
    boolResult.await()
    sendChannel.close()
}
