/*
 * Tells accessibility services that the menu control is a clickable button, using the Korean word
 * for "button" as the spoken role.
 */
package com.brisavik.knsdk.accessibility

import android.view.View

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class MenuButtonDelegate(): AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info?.roleDescription = "버튼"
        info ?: return
        info.isClickable = true
    }
}
