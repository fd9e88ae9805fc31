package com.brisavik.knsdk.dialog

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat

/**
 * 주행 종료 다이얼로그에 대한 접근성 딜리게이트
 *
 * 스크린 리더 사용 시, UI 정보를 토대로 스크린 리더에서 읽을 텍스트를 지정한다.
 *
 * @param resultDialog 주행 종료 다이얼로그 객체
 */
internal class DriveResultAccessibilityDelegate(private val resultDialog: DriveResultDialog) : AccessibilityDelegateCompat() {
    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)

        host?.run {
            // Throws if called while the dialog has no view, since binding is null then; reads
            // distance, time and toll as one sentence.
            contentDescription = with(resultDialog.binding!!) {
                java.lang.String.format("%s %s 통행료 %s", distText.text.toString(), driveTime.text.toString(), tollFeeText.text.toString())
            }
        }
    }
}
