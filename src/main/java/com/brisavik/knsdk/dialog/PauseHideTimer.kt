/*
 * Function object that, when invoked, passes the route option sheet to
 * KNHideTimerView.HideTimerUtil.scheduleHide.
 */
package com.brisavik.knsdk.dialog

import com.brisavik.knsdk.ui.view.KNHideTimerView

internal class PauseHideTimer(
    private val sheet: RouteOptionSelectDialog
) : () -> Unit {
    override fun invoke() {
        KNHideTimerView.HideTimerUtil.scheduleHide(sheet)
    }
}
