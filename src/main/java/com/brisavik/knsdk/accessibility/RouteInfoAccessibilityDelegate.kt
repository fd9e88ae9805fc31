/*
 * Has the route info view announced as a clickable button. On each populated event, it speaks a
 * fixed current-route prefix and then the primary route's time, distance and cost.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.brisavik.knsdk.ui.component.KNComponentRouteInfoView

class RouteInfoAccessibilityDelegate(private val routeInfoView: KNComponentRouteInfoView) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info?.roleDescription = "버튼"
        info?.isClickable = true
    }

    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)
        if (host == null) {
            return
        }

        // The three values are copied from the visible text views in this order and joined by
        // spaces, so the spoken line matches what the primary route panel shows when the event
        // fires.
        val description = String.format(
            "현재경로 %s %s %s",
            routeInfoView.binding.destinfoRoutePrimary.destinfoTime.text.toString(),
            routeInfoView.binding.destinfoRoutePrimary.destinfoDistance.text.toString(),
            routeInfoView.binding.destinfoRoutePrimary.destinfoCost.text.toString()
        )
        host.contentDescription = description
    }

}
