/*
 * Delivers a GPS fix to registered receivers: the manager's receiver list travels through a
 * channel, the coroutine suspends until the channel's reader completes a deferred with a list, and
 * delivery is then posted to the main thread. There the fix goes first to a location-matching
 * task, then to each receiver in that list.
 */
package com.brisavik.knsdk.common.gps

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.download2.ChannelFactory
import com.brisavik.knsdk.download2.GpsEventMessage
import com.brisavik.knsdk.download2.GuidanceActorLauncher
import com.brisavik.knsdk.matching.LocationMatcher
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal fun notifyGpsReceivers(gpsData: KNGPSData, gpsReceivers: ArrayList<KNGPSReceiver>) {
    val sharedNetworkLinkManager = KNSDK.sharedNetworkLinkManager()
    // Without a shared network link manager, matching is skipped, but receivers are still
    // notified.
    if (sharedNetworkLinkManager != null) {
        GuidanceActorLauncher.runWithGuidanceActor(
            LocationMatcher.UpdateTask(
                sharedNetworkLinkManager,
                gpsData
            )
        )
    }
    // The try surrounds the whole loop, so an exception from any receiver ends delivery to the
    // ones after it and is discarded.
    try {
        for (gpsReceiver in gpsReceivers) {
            gpsReceiver.didReceiveGpsData(gpsData)
        }
    } catch (ignored: Exception) {
    }
}

internal suspend fun CoroutineScope.dispatchGpsData(manager: KNGPSManager, gpsData: KNGPSData) {
    val channel = ChannelFactory.createChannel(this)
    val cd = CompletableDeferred<ArrayList<KNGPSReceiver>>()
    val message = GpsEventMessage(
        0,
        manager.gpsReceivers,
        null,
        cd
    )
    channel.send(message)
    val gpsReceivers = cd.await()
    channel.close()
    val handler = Handler(Looper.getMainLooper())
    handler.post { notifyGpsReceivers(gpsData, gpsReceivers) }
}
