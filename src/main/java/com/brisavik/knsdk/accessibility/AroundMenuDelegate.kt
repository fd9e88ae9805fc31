/*
 * Gives the around-menu toggle a clickable button role and rebuilds its spoken label on every
 * accessibility event. The label depends on whether the around-menu list is currently visible.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import com.brisavik.knsdk.ui.component.KNComponentAroundMenuView

class AroundMenuDelegate(val aroundMenuView: KNComponentAroundMenuView): AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // The role text is the Korean word for "button", so screen readers announce it instead of
        // a role taken from the view class.
        info?.roleDescription = "버튼"
        info ?: return
        info.isClickable = true
    }

    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)

        host ?: return

        val view = aroundMenuView.binding.aroundMenuList

        // The label is chosen on each event, so it follows the list's current state. VISIBLE gives
        // the "close nearby search" phrase; INVISIBLE or GONE gives the "expand" phrase.
        val contentDescription = if (view.visibility == View.VISIBLE) {
            "주변장소탐색 닫기"
        } else {
            "주변장소탐색 펼치기"
        }
        host.contentDescription = contentDescription
    }
}
