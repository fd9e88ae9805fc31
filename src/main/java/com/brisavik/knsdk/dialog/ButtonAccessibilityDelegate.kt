/*
 * Marks the host view for accessibility services as clickable, with a button role description
 * added on top of the node info the default delegate fills in.
 */
package com.brisavik.knsdk.dialog

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * ButtonAccessibilityDelegate
 * -------------
 * 접근성 정보에 버튼 역할 설명과 클릭 가능 여부를 설정하는 델리게이트입니다.
 */
internal class ButtonAccessibilityDelegate : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfoCompat
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)

        info.roleDescription = "버튼"
        info.isClickable = true
    }
}
