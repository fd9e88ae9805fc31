/*
 * Callbacks a popup sub view uses to report changes in its visibility and to pass via and goal
 * actions to the view that holds it.
 */
package com.brisavik.knsdk.ui.component

import android.view.View
import com.brisavik.knsdk.common.objects.KNPOI

/**
 * UI/Component - 팝업 정보 하위 뷰 Delegate: a popup sub view tells its container when it shows or
 * hides, and hands on a via to add (with its priority), a goal to go to or a via to remove.
 */
interface KNComponentPopupInfoSubViewDelegate {
    fun popupInfoSubViewDidChangedVisibility(view: View, visible: Boolean)
    /**
     * via is typed Any, so the receiver must check its type before using it.
     */
    fun popupInfoSubViewWillAddVia(via: Any, priority: Int)
    fun popupInfoSubViewWillGoToGoal(goal: KNPOI)
    fun popupInfoSubViewWillRemoveVia(via: KNPOI)
}
