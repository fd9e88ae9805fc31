/*
 * Makes the info view's spoken description equal to the message text it currently shows, copied on
 * each accessibility event.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.AccessibilityDelegateCompat

import com.brisavik.knsdk.ui.component.KNComponentInfoView

class InfoViewDelegate(val infoView: KNComponentInfoView): AccessibilityDelegateCompat() {

    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)

        host ?: return

        // The text is copied each time, so the announcement stays in step with the message when it
        // changes.
        val time = infoView.binding.infoMsgText.text.toString()
        host.contentDescription = time
    }
}
