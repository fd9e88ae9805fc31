/*
 * Wraps Android's CountDownTimer with a fixed 50 ms tick interval, and forwards each tick and the
 * finish to the shared wrapper.
 */
package com.brisavik.knsdk.ui.utils

import android.os.CountDownTimer

internal class TickingCountDownTimer(millisInFuture: Long, val wrapper : KNCountDownTimerWrapper) : CountDownTimer(millisInFuture, 50) {
    override fun onFinish() {
        // The state is set before the callback runs, so the callback already sees FINISHED.
        wrapper.state = KNCountDownTimerWrapper.State.FINISHED
        wrapper.onFinish?.invoke()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Every tick sets TICKING again, so the state reads TICKING from the first tick until
        // onFinish.
        wrapper.state = KNCountDownTimerWrapper.State.TICKING
        wrapper.onTick?.invoke(millisUntilFinished)
    }
}
