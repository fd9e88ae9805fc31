/*
 * Marks a view as clickable for accessibility services and gives it a fixed role description.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class ButtonClickableAccessibilityDelegate : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfoCompat
    ) {
        // The superclass runs first so that the values set below are not overwritten by its
        // defaults.
        super.onInitializeAccessibilityNodeInfo(host, info)
        info?.roleDescription = "버튼" // 원하는 문구로 변경 가능

        info?.isClickable = true

    }
}
