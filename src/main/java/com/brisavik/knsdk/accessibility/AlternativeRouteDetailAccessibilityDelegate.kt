/*
 * Makes the attached view announce itself as a clickable button with a fixed role description.
 * Each time an accessibility event is populated for it, the view's content description is replaced
 * with a fixed label.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class AlternativeRouteDetailAccessibilityDelegate : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(view: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(view, info)
        info?.roleDescription = "버튼"
        info?.isClickable = true
    }

    override fun onPopulateAccessibilityEvent(view: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(view, event)
        if (view == null) return
        // This runs after the superclass has filled the event and on every populate call, so any
        // description set elsewhere for this view is overwritten.
        view.contentDescription = "대안경로 상세보기"
    }

}
