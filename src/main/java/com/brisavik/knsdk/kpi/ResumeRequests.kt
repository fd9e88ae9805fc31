/*
 * Resumes every continuation held in KpiMonitor.pendingContinuations on the log dispatcher and
 * empties that map, then marks KpiMonitor as not running and paused.
 */
package com.brisavik.knsdk.kpi

import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class ResumeRequests {

    suspend fun resumeAll() {
        val coroutineScope = CoroutineScope(CoroutineDispatchers.LoggerDispatchers.logDispatcher)

        // The caller suspends until the worker has finished on the log dispatcher.
        withContext(coroutineScope.coroutineContext) {
            ResumeAllWorker().run()
        }
    }

    private class ResumeAllWorker {
        fun run() {
            // If a resume throws, clear is skipped, but the flags below are still set.
            try {
                KpiMonitor.pendingContinuations.values.forEach { continuation ->
                    continuation.resume(Unit)
                }
                KpiMonitor.pendingContinuations.clear()
            } catch (_: Exception) { }

            KpiMonitor.running.set(false)
            KpiMonitor.paused.set(true)
        }
    }
}
