/*
 * Passes a mock location to location receivers through their mock callback, using the same round
 * trip as the other dispatchers: the receiver list goes through a channel, a deferred returns the
 * list, and the calls are posted to the main thread.
 */
package com.brisavik.knsdk.common.gps

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.download2.ChannelFactory
import com.brisavik.knsdk.download2.GpsEventMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal fun notifyMockLocationReceivers(locationReceivers: ArrayList<KNLocationReceiver>, location: Location) {
    try {
        for (locationReceiver in locationReceivers) {
            locationReceiver.didReceiveLocationDataFromMock(location)
        }
    } catch (ignored: Exception) {
    }
}

internal suspend fun CoroutineScope.dispatchMockLocationData(manager: KNGPSManager, location: Location) {
    val channel = ChannelFactory.createChannel(this)
    val cd = CompletableDeferred<ArrayList<KNLocationReceiver>>()
    val message = GpsEventMessage(
        0,
        manager.locationReceivers, null, cd
    )
    channel.send(message)
    // Suspends until the channel's reader completes the deferred; the list it yields, not
    // manager.locationReceivers itself, is what gets notified.
    val locationReceivers = cd.await()
    channel.close()
    val handler = Handler(Looper.getMainLooper())
    handler.post { notifyMockLocationReceivers(locationReceivers, location) }
}
