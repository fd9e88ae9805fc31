package com.brisavik.knsdk.dialog

import android.view.View

/**
 * DarkModeClickListener
 *
 * 다크모드 토글(클릭) 시 호출되는 리스너입니다.
 *
 * - 토글 클릭 시 숨김 타이머를 다시 시작하여 UI가 일정 시간 후 자동 숨김됩니다.
 * - 다크모드 토글 상태를 변경(darkMode)하고, 체크박스 UI를 실제 상태와 동기화합니다.
 * - 테마 변경 이벤트(onDarkModeChanged)를 트리거하여 호출(외부) 콜백에 통보합니다.
 *
 * @param dialog 숨김 타이머를 다시 시작할 DriveSettingsDialog 인스턴스
 * @param outer DriveSettingsDialog 인스턴스 (UI 및 테마 상태 제어에 사용)
 */
internal class DarkModeClickListener(
    private val dialog: DriveSettingsDialog,
    private val outer: DriveSettingsDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The timer restarts before the toggle, so the dialog stays open for a full delay after
        // each click.
        dialog.startHideTimer()
        outer.darkMode = !outer.darkMode // 상태 Toggle
        outer.binding!!.toggle.isChecked =
            outer.darkMode // UI 체크박스를 실제 상태에 맞춰 동기화
        // The callback gets the already flipped value, matching the checkbox that was just synced.
        outer.onDarkModeChanged?.invoke(outer, outer.darkMode) // 테마 변경 콜백 호출
    }
}
