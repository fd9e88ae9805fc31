/*
 * Presents the night-driving toggle to accessibility services as a clickable "버튼". Each time an
 * event is populated, it rewrites the host's content description from NaviState.nightMode.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.brisavik.knsdk.state.NaviState

class DriveModeAccessibilityDelegate: AccessibilityDelegateCompat() {

    //접근성
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info?.roleDescription = "버튼"
        info?.isClickable = true
    }

    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)

        val view = host ?: return

        //접근성
        val guideState = NaviState.session
        var userCommand = if (NaviState.nightMode) { "활성화" } else { "비활성화" }

        // Rebuilt on every populated event so the label follows the current mode: night mode on
        // gives 야간주행모드 활성화, off gives 야간주행모드 비활성화.
        view.contentDescription = String.format("야간주행모드 %s", userCommand)
    }

}
