/*
 * Holds emergency event data like an accident, plus an expiry timer. setExpireTimeInterval starts
 * a one-shot expiry callback and replaces any pending one, and stop cancels it. All access to
 * expierTimer is guarded by this object's monitor, so a restart and a firing tick cannot both
 * clear it.
 */
package com.brisavik.knsdk.guidance.kncitsmanager.objects

import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.common.util.IntPoint
import java.util.Timer
import java.util.TimerTask

class KNCitsData_Emergency(var eventId: Long) : KNCitsData() {

    var title: String? = null
    var text: String?= null
    var roadName: String?= null
    var startTime: String?=null
    var endTime: String?=null
    var updateTime: String?=null
    var voiceMan: String?=null
    var voiceWoman: String?=null
    var linkId: Long?=null
    var posOrigin: IntPoint = IntPoint(0, 0)
    var expierTimer: Timer? = null

    init {
        hashKey = ("Emergency_${eventId}").hashCode().toLong()
    }


    override fun dataType(): KNCitsDataType {
        return KNCitsDataType.KNCitsDataType_Emergency
    }

    /**
     * Calling this again cancels the pending timer first. A zero or negative interval only
     * cancels. The completion runs on the timer's own thread.
     */
    fun setExpireTimeInterval(aTimeInterval: Long, aCompletion: (emergency: KNCitsData_Emergency) -> Unit) {

        synchronized(this@KNCitsData_Emergency) {
            if (expierTimer != null) {
                KNLog("====> res_emergency 타이머 리셋.")
                expierTimer!!.cancel()
                expierTimer = null
            }

            if (aTimeInterval > 0) {

                // The timer thread is not a daemon, so it stays alive until the timer is
                // cancelled. The task is scheduled to repeat, but run cancels the timer on its
                // first tick, so the completion fires at most once.
                expierTimer = Timer("expierTimer", false).also { timer ->
                    timer.schedule(object : TimerTask() {

                        override fun run() {
                            synchronized(this@KNCitsData_Emergency) {
                                timer.cancel()
                                // A tick from a timer that was already replaced or stopped returns
                                // here, so a stale timer never reports expiry.
                                if (expierTimer !== timer) return
                                expierTimer = null
                            }
                            KNLog("====> res_emergency Emergency destroy ${this},    ${this}@KNCitsData_Emergency")

                            // The completion is called after the lock is released, so it does not
                            // hold this object's monitor while it runs.
                            aCompletion(this@KNCitsData_Emergency)
                        }
                    }, aTimeInterval, aTimeInterval)
                }
            }
        }
    }

    fun stop() {
        synchronized(this@KNCitsData_Emergency) {
            expierTimer?.let {
                it.cancel()
                expierTimer = null
            }
        }
    }

    override fun toString(): String {
        return "EmergencyData(${this.hashKey}, $state) : pos(${this.pos}.x, ${this.pos}.y)"
    }
}
