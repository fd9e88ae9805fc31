/*
 * Sets the speed view's spoken label from the number on its speedometer at each accessibility
 * event.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.AccessibilityDelegateCompat

import com.brisavik.knsdk.ui.component.KNComponentSpeedView

class SpeedDescriptionDelegate(val speedView: KNComponentSpeedView): AccessibilityDelegateCompat() {

    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)

        host ?: return

        val text = speedView.binding.speedMeter.text
        // A speedometer showing "80" is announced as "시속 80 kilometer", which means 80 kilometers
        // per hour.
        host.contentDescription = String.format("시속 %s kilometer", text)
    }
}
