/*
 * Once the first layout pass completes, resizes the constraint layout to a square whose side is
 * the popup info view's viewWidth.
 */
package com.brisavik.knsdk.accessibility

import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.brisavik.knsdk.ui.component.KNComponentPopupInfoView

class PopupInfoSizeSyncListener(private val layout: ConstraintLayout, private val popupInfoView: KNComponentPopupInfoView) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // The listener removes itself first, so the resize runs only once even though assigning
        // layoutParams starts another layout pass.
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val layoutParams = layout.layoutParams
        layoutParams.width = popupInfoView.viewWidth
        layoutParams.height = layoutParams.width
        layout.layoutParams = layoutParams
    }
}
