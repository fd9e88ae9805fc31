/*
 * Runs on a Timer thread and decrements the traffic light view's remaining seconds, then posts a
 * text refresh to the main thread, since views may only be touched there.
 */
package com.brisavik.knsdk.accessibility

import android.os.Handler
import android.os.Looper

import com.brisavik.knsdk.ui.component.KNComponentTrafficLightView

import java.util.TimerTask

internal class TrafficLightCountdownTask(val trafficLightView: KNComponentTrafficLightView): TimerTask() {
    override fun run() {
        // The decrement happens off the main thread. The posted update reads the value later, so
        // it shows whatever count is current when it runs.
        trafficLightView.remainSeconds--
        Handler(Looper.getMainLooper()).post {
            updateCountdownText(trafficLightView)
        }
    }
    companion object {
        fun updateCountdownText(trafficLightView: KNComponentTrafficLightView) {
            val textView = trafficLightView.binding.trafficLightTime
            val remainSeconds = trafficLightView.remainSeconds
            // Counts above 4 are shown and 4 or less blanks the text. For example, 5 shows "5",
            // and the next tick (4) clears it.
            textView.text = if (remainSeconds > 4) "$remainSeconds" else ""
        }
    }
}
