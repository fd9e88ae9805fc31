/*
 * Marks the host view, for accessibility services, as clickable with a fixed role description.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class ButtonAccessibilityDelegate2 : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        // Called first so the two assignments below replace the default values it fills in.
        super.onInitializeAccessibilityNodeInfo(host, info)
        info?.roleDescription = "버튼"
        info?.isClickable = true
    }
}
