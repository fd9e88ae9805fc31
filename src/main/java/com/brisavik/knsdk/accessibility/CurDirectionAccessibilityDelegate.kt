/*
 * Builds the spoken line for the current-direction view: the direction description for the current
 * guidance code, then the shown distance and a spelled-out unit. The distance and unit are read
 * from the views at event time, and direction must be non-null when an event fires.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat
import com.brisavik.knsdk.ui.component.KNComponentCurDirectionView

class CurDirectionAccessibilityDelegate(private val curDirectionView: KNComponentCurDirectionView) : AccessibilityDelegateCompat() {

    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)

        val distStr: CharSequence = curDirectionView.distanceView.text
        val unitStr: CharSequence = curDirectionView.unitView.text
        // Any unit text other than exactly km is spoken as meter.
        val unit = if (unitStr == "km") "kilometer" else "meter"
        if (host == null) {
            return
        }

        val description = String.format("%s, %s %s", curDirectionView.directionDescription(curDirectionView.direction!!.rgCode), distStr, unit)
        host.contentDescription = description
    }
}
