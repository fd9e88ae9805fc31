/*
 * Each time an accessibility event is populated, the host's content description is replaced with
 * the address text that the bottom view's binding currently shows.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent
import com.brisavik.knsdk.ui.component.KNComponentBottomView

class BottomViewSummaryAccessibilityDelegate(private val bottomView: KNComponentBottomView) : View.AccessibilityDelegate() {

    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)
        host.contentDescription = bottomView.binding.addressText.text.toString()
    }
}
