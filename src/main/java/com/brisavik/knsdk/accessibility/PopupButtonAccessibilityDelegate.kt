/*
 * Tells accessibility services, after the superclass's default setup, that the host view is
 * clickable and has the role description "버튼".
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class PopupButtonAccessibilityDelegate: AccessibilityDelegateCompat() {

    //접근성
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info?.roleDescription = "버튼"
        info?.isClickable = true
    }
}
