/*
 * Gives the host view's accessibility node a fixed role description and marks it clickable, the
 * same setup as ButtonClickableAccessibilityDelegate.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class ButtonRoleAccessibilityDelegate : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfoCompat
    ) {
        // Called before the changes below so that its defaults do not replace them.
        super.onInitializeAccessibilityNodeInfo(host, info)
        info?.roleDescription = "버튼" // 원하는 문구로 변경 가능

        info?.isClickable = true
    }
}
