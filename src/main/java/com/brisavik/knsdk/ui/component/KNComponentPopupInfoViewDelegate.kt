/*
 * Callbacks through which a popup info view reports opening and closing, and asks to go to a goal
 * or to add or remove a via point.
 */
package com.brisavik.knsdk.ui.component

import android.view.View

import com.brisavik.knsdk.common.objects.KNPOI

interface KNComponentPopupInfoViewDelegate {
    fun popupInfoViewOpen(isVisible: Boolean)
    fun popupInfoViewClose(view: View?)
    fun popupInfoViewWillGoToGoal(aGoal: KNPOI)
    fun popupInfoViewWillAddVia(aVia: Any?, popupStyle: Int)
    fun popupInfoViewWillRemoveVia(aVia: KNPOI)
}
