/*
 * Builds the spoken label for the next-turn view from its direction description, its distance text
 * and its unit, each time an accessibility event is populated.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.AccessibilityDelegateCompat

import com.brisavik.knsdk.ui.component.KNComponentNextDirectionView

internal class NextDirectionDelegate(val nextDirectionView: KNComponentNextDirectionView): AccessibilityDelegateCompat() {

    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)

        val distance = nextDirectionView._binding.nextDirectionDistance.text
        // Only a unit text of exactly "km" is spoken as kilometer; anything else is spoken as
        // meter.
        val distanceUnit = if (nextDirectionView._binding.nextDirectionUnit.text == "km") "kilometer" else "meter"

        host ?: return

        // The view's direction must be set before any event fires, because the !! throws when it
        // is null.
        val direction = nextDirectionView.direction!!.rgCode
        // For example, distance "1.2" with unit "km" becomes "다음 <turn description>, 1.2
        // kilometer".
        val text = String.format("다음 %s, %s %s", nextDirectionView.directionDescription(direction), distance, distanceUnit)
        host.contentDescription = text
    }
}
