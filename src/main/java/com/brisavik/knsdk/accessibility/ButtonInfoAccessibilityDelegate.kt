/*
 * Marks the attached view's accessibility node as clickable and gives it a fixed role description.
 */
package com.brisavik.knsdk.accessibility

import android.view.View

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class ButtonInfoAccessibilityDelegate: AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(view: View, info: AccessibilityNodeInfoCompat) {
        // The superclass fills the default node data first, and only the role and clickable flag
        // are changed on top of it.
        super.onInitializeAccessibilityNodeInfo(view, info)
        info?.roleDescription = "버튼"
        info?.isClickable = true
    }
}
