/*
 * Listens to the close view's show animation and starts the background-show animation on the
 * background view at the same moment. Unlike the hide listener, this one never changes the close
 * view's visibility.
 */
package com.brisavik.knsdk.accessibility

import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.brisavik.knsdk.R
import com.brisavik.knsdk.ui.component.KNComponentSimulDriveCloseView

class CloseViewShowAnimation(val closeView: KNComponentSimulDriveCloseView): Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        val bgAnimation = AnimationUtils.loadAnimation(closeView.context, R.anim.kn_bottom_menu_bg_show)
        closeView.binding.viewSimulBg.startAnimation(bgAnimation)
    }
    override fun onAnimationEnd(animation: Animation?) {}
    override fun onAnimationRepeat(animation: Animation?) {}
}
