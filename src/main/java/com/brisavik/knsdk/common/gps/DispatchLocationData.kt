/*
 * Delivers a platform location together with its GPS data to location receivers: the manager's
 * location-receiver list is sent through a channel, the coroutine waits for the reader to complete
 * a deferred with the list to use, then posts the calls to the main thread.
 */
package com.brisavik.knsdk.common.gps

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.download2.ChannelFactory
import com.brisavik.knsdk.download2.GpsEventMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal fun notifyLocationReceivers(locationReceivers: ArrayList<KNLocationReceiver>, gpsData: KNGPSData, location: Location) {
    // Because the try surrounds the loop, a throwing receiver stops delivery to the receivers
    // after it.
    try {
        for (locationReceiver in locationReceivers) {
            locationReceiver.didReceiveLocationData(gpsData, location)
        }
    } catch (ignored: Exception) {
    }
}

internal suspend fun CoroutineScope.dispatchLocationData(
    manager: KNGPSManager,
    gpsData: KNGPSData,
    location: Location
) {
    val channel = ChannelFactory.createChannel(this)
    val cd = CompletableDeferred<ArrayList<KNLocationReceiver>>()
    val message = GpsEventMessage(
        0,
        manager.locationReceivers, null, cd
    )
    channel.send(message)
    val locationReceivers = cd.await()
    channel.close()
    val handler = Handler(Looper.getMainLooper())
    handler.post { notifyLocationReceivers(locationReceivers, gpsData, location) }
}
