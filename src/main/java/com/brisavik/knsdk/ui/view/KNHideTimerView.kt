/*
 * Gives views a restartable one-shot hide. startHideTimer replaces any pending task on the view's
 * Timer, and that task fires once after the delay and posts hideAction to the main looper.
 * stopHideTimer cancels both the task and the Timer, so the next start creates a new Timer. Both
 * paths lock on the view object.
 */
package com.brisavik.knsdk.ui.view

import android.os.Handler
import android.os.Looper

import java.util.Timer
import java.util.TimerTask

/**
 * 일정 시간이 지나면 알아서 사라지게 하는 뷰
 * */

internal interface KNHideTimerView {

    var timer: Timer?
    var timerTask: TimerTask?

    val hideDelaySeconds: Long

    /** By default (re)schedules hideAction after hideDelaySeconds. */
    fun startHideTimer() = HideTimerUtil.scheduleHide(this)
    /** By default drops the pending hide. */
    fun stopHideTimer() = HideTimerUtil.cancelHideTimer(this)

    fun hideAction()

    object HideTimerUtil {
        @JvmStatic
        fun scheduleHide(view: KNHideTimerView){
            synchronized(view){
                if(view.timer == null){
                    view.timer = Timer("startHideTimer")
                }

                if(view.timerTask != null){
                    view.timerTask?.cancel()
                }

                view.timerTask = object : TimerTask() {
                    private fun postHide(view: KNHideTimerView){
                        view.hideAction()
                    }
                    override fun run() {
                        // Cancelling inside run ends the periodic schedule after its first firing,
                        // so each start yields at most one hideAction.
                        cancel()
                        Handler(Looper.getMainLooper()).post { postHide(view) }
                    }
                }
                // Timer reads both the delay and the period in milliseconds.
                view.timer?.schedule(view.timerTask, view.hideDelaySeconds, view.hideDelaySeconds)
            }
        }

        @JvmStatic
        fun cancelHideTimer(view: KNHideTimerView){
            synchronized(view){
                view.timerTask?.cancel()
                view.timerTask = null
                view.timer?.cancel()
                view.timer = null
            }
        }
    }
}
