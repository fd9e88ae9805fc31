/*
 * Gives the attached view's node a fixed role description and flags it as clickable.
 */
package com.brisavik.knsdk.accessibility

import android.view.View

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class ButtonNodeAccessibilityDelegate: AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(view: View, info: AccessibilityNodeInfoCompat) {
        // The default node contents come from the superclass first, and then the two fields below
        // override them.
        super.onInitializeAccessibilityNodeInfo(view, info)
        info?.roleDescription = "버튼"
        info?.isClickable = true
    }
}
