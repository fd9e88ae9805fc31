/*
 * Builds, once at construction and only when enabled, a Timer and a TimerTask named after the map
 * view. The task's run re-checks enabled and looks up the sender name in KpiMonitor.kpiDtos. When
 * a value is present it adds the name to KpiMonitor.pendingIds, then starts
 * ResumeRequests.resumeAll on the log dispatcher.
 */
package com.brisavik.knsdk.kpi

import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class KpiSender(
    private val mapViewId: String,
    internal var enabled: Boolean,
    internal val period: Long
) {
    private val kpiRegistry = KpiMonitor
    internal var timer: Timer? = null
    internal var timerTask: TimerTask? = null
    /**
     * Also the lookup key in KpiMonitor.kpiDtos, so a DTO matches only when stored under this
     * exact string.
     */
    internal val senderName: String = "KPI_SENDER_${mapViewId}_${mapViewId.hashCode()}"

    init {
        // enabled is read here only once; setting it true later creates no timer.
        scheduleTask()
    }

    private fun scheduleTask() {
        if (enabled) {
            timer = Timer(senderName)
            timerTask = object : TimerTask() {
                override fun run() {
                    if (enabled && kpiRegistry != null) {
                        val key = senderName
                        // A key mapped to null still triggers the resume but is not added as
                        // pending.
                        if (KpiMonitor.kpiDtos.containsKey(key)) {
                            if (KpiMonitor.kpiDtos[key] != null) {
                                KpiMonitor.pendingIds.add(key)
                            }
                            CoroutineScope(CoroutineDispatchers.LoggerDispatchers.logDispatcher).async(CoroutineName("kpi_resumeRequest")) {
                                ResumeRequests().resumeAll()
                            }.start()
                        }
                    }
                }
            }
        }
    }
}
