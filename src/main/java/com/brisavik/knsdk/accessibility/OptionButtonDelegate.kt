/*
 * Marks any host as a clickable button for accessibility services.
 */
package com.brisavik.knsdk.accessibility

import android.view.View

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Sets the fixed button role text and marks the node clickable. Only the node info is changed, not
 * the view.
 */
class OptionButtonDelegate: AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(view: View, info: AccessibilityNodeInfoCompat) {
        // The default setup runs first, so every other node field keeps its standard value and
        // only these two are overridden.
        super.onInitializeAccessibilityNodeInfo(view, info)
        info?.roleDescription = "버튼"
        info?.isClickable = true
    }
}
