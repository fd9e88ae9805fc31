/*
 * Clears the toast view's animating flag when the attached animation ends, whether it finished or
 * was cancelled.
 */
package com.brisavik.knsdk.ui.events

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.brisavik.knsdk.ui.view.KNCustomToastView

internal class ToastHideListener(private val toastView: KNCustomToastView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        toastView.animating = false
    }
}
