/*
 * Each time an accessibility event is populated, the host's content description is set. Any text
 * containing the safe-driving phrase becomes a fixed mode-switch label, and other text is used as
 * given. A null description throws at the !! here.
 */
package com.brisavik.knsdk.helper

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat

internal class SafeDriveAccessibilityDelegate(private val description: String?) : AccessibilityDelegateCompat() {
    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)
        host?.let {
            it.contentDescription =
                if (description!!.contains("안전 운전")) "안전 운전 모드 전환"
                else description
        }
    }
}
