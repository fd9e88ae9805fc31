/*
 * Reports a Play services Status about GPS settings to settings receivers. The receiver list is
 * sent through a channel, and the coroutine suspends until the reader completes a deferred with
 * the list. It then closes the channel and posts delivery to the main thread.
 */
package com.brisavik.knsdk.common.gps

import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.Status
import com.brisavik.knsdk.download2.ChannelFactory
import com.brisavik.knsdk.download2.GpsEventMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal fun notifySettingStatus(
    settingsReceivers: ArrayList<KNGPSSettingsReceiver>,
    status: Status
) {
    try {
        for (settingsReceiver in settingsReceivers) {
            settingsReceiver.onGPSSettingStatus(status)
        }
    } catch (ignored: Exception) {
    }
}

internal suspend fun CoroutineScope.dispatchSettingStatus(manager: KNGPSManager, status: Status) {
    val channel = ChannelFactory.createChannel(this)
    val cd = CompletableDeferred<ArrayList<KNGPSSettingsReceiver>>()
    val message = GpsEventMessage(
        0,
        manager.settingsReceivers, null, cd
    )
    channel.send(message)
    val settingsReceivers = cd.await()
    channel.close()
    // Posting through the Handler means this function returns before any receiver runs.
    val handler = Handler(Looper.getMainLooper())
    handler.post { notifySettingStatus(settingsReceivers, status) }
}
