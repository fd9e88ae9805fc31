/*
 * Function object that, when invoked, passes the route option sheet to
 * KNHideTimerView.HideTimerUtil.cancelHideTimer.
 */
package com.brisavik.knsdk.dialog

import com.brisavik.knsdk.ui.view.KNHideTimerView

internal class ResumeHideTimer(
    private val sheet: RouteOptionSelectDialog
) : () -> Unit {
    override fun invoke() {
        KNHideTimerView.HideTimerUtil.cancelHideTimer(sheet)
    }
}
