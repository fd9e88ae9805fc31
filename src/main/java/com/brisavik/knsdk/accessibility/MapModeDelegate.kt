/*
 * Marks the map-mode control as a button and announces the current camera mode, read from
 * NaviState on each event, as 2D or 3D.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.MapViewCameraMode

class MapModeDelegate(): AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info?.roleDescription = "버튼"
        info ?: return
        info.isClickable = true
    }

    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)

        host ?: return

        // Only the Top camera mode counts as 2D; every other mode is announced as 3D.
        val mapMode = if (NaviState.cameraMode.first == MapViewCameraMode.Top) "2D" else "3D"

        host.contentDescription = String.format("지도모드 %s", mapMode)
    }
}
