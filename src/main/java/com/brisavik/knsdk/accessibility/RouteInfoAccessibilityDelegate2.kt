/*
 * Makes the attached view announce itself as a clickable button. On each populated accessibility
 * event, it describes the view with a fixed prefix followed by the distance, time and path name
 * texts shown in the route info view's secondary route row.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import com.brisavik.knsdk.ui.component.KNComponentRouteInfoView

class RouteInfoAccessibilityDelegate2(private val routeInfoView: KNComponentRouteInfoView) : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(view: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(view, info)
        info?.roleDescription = "버튼"
        info?.isClickable = true
    }

    override fun onPopulateAccessibilityEvent(view: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(view, event)
        if (view == null) return

        // The texts are read when the event is populated, so the description follows what the row
        // displays at that moment. Empty texts still leave their separating spaces.
        val content = String.format(
            "대안경로 %s %s %s",
            routeInfoView.binding.destinfoRouteSecondary.destinfoDistance.text.toString(),
            routeInfoView.binding.destinfoRouteSecondary.destinfoTime.text.toString(),
            routeInfoView.binding.destinfoRouteSecondary.pathName.text.toString()
        )
        view.contentDescription = content
    }

}
