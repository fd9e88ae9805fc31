/*
 * On each accessibility event, rebuilds the host's content description from the owner popup's
 * current title, description and period, joined by commas. A null period appears as the text
 * "null".
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent

internal class RoadEventAccessibilityDelegate(private val owner: RoadEventPopupView) : View.AccessibilityDelegate() {
    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)

        val title = owner.binding.yugoInfoTitle.text
        val description = owner.binding.yugoInfoDescription.text
        val period = owner.period

        host.contentDescription = "$title, $description, $period"
    }
}
