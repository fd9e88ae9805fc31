/*
 * Holds the optional callbacks and the lifecycle state of one countdown, together with the timer
 * that drives it; TickingCountDownTimer updates the state and calls these callbacks.
 */
package com.brisavik.knsdk.ui.utils

internal class KNCountDownTimerWrapper(var onStart: (() -> Unit)? = null,
                                       var onFinish: (() -> Unit)? = null,
                                       var onTick: ((millisUntilFinished: Long) -> Unit)? = null,
                                       var onCancel: (() -> Unit)? = null){

    /**
     * Starts as READY; in the code shown, only the timer's onTick and onFinish change it.
     */
    var state : State = State.READY
    var timer : TickingCountDownTimer? = null
    enum class State {
        READY, TICKING, CANCELED, FINISHED
    }
}
