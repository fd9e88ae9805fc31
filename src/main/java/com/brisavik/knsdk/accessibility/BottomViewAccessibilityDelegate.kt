/*
 * Rebuilds the arrival button's accessibility node from the bottom view's arrival flag on each
 * request.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.brisavik.knsdk.ui.component.KNComponentBottomView

/**
 * The bottom bar's arrival button: a button that switches between the remaining time and the
 * arrival time, and says which one a touch will show.
 */
class BottomViewAccessibilityDelegate(private val bottomView: KNComponentBottomView) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.roleDescription = "버튼"
        info.isClickable = true
        // When arrival is true the text offers the remaining time, otherwise the arrival time; it
        // is rebuilt whenever the node is refreshed.
        info.contentDescription = if (bottomView.arrival) "남은 시간 보기" else "도착 예정 시각 보기"
    }
}
