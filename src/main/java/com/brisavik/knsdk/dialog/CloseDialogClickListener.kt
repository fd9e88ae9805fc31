package com.brisavik.knsdk.dialog

import android.view.View

/**
 * CloseDialogClickListener
 *
 * DriveSettingsDialog의 닫기 버튼을 담당하는 클릭 리스너입니다.
 *
 * @property dialog 연결된 DriveSettingsDialog 인스턴스
 */
internal class CloseDialogClickListener(
    private val dialog: DriveSettingsDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Dismissal is allowed after the host has saved its state, where a plain dismiss would
        // throw.
        dialog.dismissAllowingStateLoss()
    }
}
