/*
 * Adds a fixed role description and the clickable flag to the attached view's accessibility node.
 */
package com.brisavik.knsdk.accessibility

import android.view.View

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class ClickableRoleAccessibilityDelegate: AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(view: View, info: AccessibilityNodeInfoCompat) {
        // Runs first so that only the role and clickable state differ from the default node data.
        super.onInitializeAccessibilityNodeInfo(view, info)
        info?.roleDescription = "버튼"
        info?.isClickable = true
    }
}
