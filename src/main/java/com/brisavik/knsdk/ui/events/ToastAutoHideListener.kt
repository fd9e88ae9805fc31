/*
 * When the attached animation ends, schedules hideToast on the main looper 2000 ms later. The
 * delay is counted from animation end, and the scheduled call is not cancelled if the toast is
 * hidden earlier.
 */
package com.brisavik.knsdk.ui.events

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.ui.view.KNCustomToastView

internal class ToastAutoHideListener(private val toastView: KNCustomToastView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        Handler(Looper.getMainLooper()).postDelayed({
            hideToast(toastView)
        }, 2000L)
    }

    companion object {
        fun hideToast(toastView: KNCustomToastView) {
            toastView.hide()
        }
    }
}
