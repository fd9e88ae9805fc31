/*
 * Keeps the node info the default delegate builds, then sets a fixed role description and marks
 * the node clickable so screen readers treat the host as a button.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

internal class ButtonAccessibilityDelegate : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfoCompat
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info?.roleDescription = "버튼"
        info?.isClickable = true
    }
}
