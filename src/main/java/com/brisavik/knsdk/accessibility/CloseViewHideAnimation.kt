/*
 * Listens to the close view's hide animation. When it starts, this listener plays the
 * background-hide animation on the background view so both fade together. When it ends, the
 * listener removes the whole close view from layout.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.brisavik.knsdk.R
import com.brisavik.knsdk.ui.component.KNComponentSimulDriveCloseView

class CloseViewHideAnimation(val closeView: KNComponentSimulDriveCloseView): Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        val bgAnimation = AnimationUtils.loadAnimation(closeView.context, R.anim.kn_bottom_menu_bg_hide)
        closeView.binding.viewSimulBg.startAnimation(bgAnimation)
    }
    override fun onAnimationEnd(animation: Animation?) {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space and gets no
        // touches.
        closeView.visibility = View.GONE
    }
    override fun onAnimationRepeat(animation: Animation?) {}
}
