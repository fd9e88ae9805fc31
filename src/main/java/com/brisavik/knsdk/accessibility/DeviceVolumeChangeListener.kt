/*
 * Mirrors a reported device volume level onto the bottom menu's phone volume bar and restarts the
 * menu's hide countdown.
 */
package com.brisavik.knsdk.accessibility

import com.brisavik.knsdk.ui.component.KNComponentBottomMenuView
import com.brisavik.knsdk.ui.view.KNHideTimerView

/**
 * Each progress change restarts the hide countdown. Cancelling first drops any countdown already
 * pending.
 */
class DeviceVolumeChangeListener(private val menuView: KNComponentBottomMenuView) : (Int) -> Unit{
    override fun invoke(progress : Int) {
        // SeekBar clamps values outside its range, so any level can be passed.
        menuView.binding.phoneVolumeSeekBar.progress = progress
        KNHideTimerView.HideTimerUtil.cancelHideTimer(menuView)// 타이머 해제
        KNHideTimerView.HideTimerUtil.scheduleHide(menuView) // 타이머 등록
    }
}
