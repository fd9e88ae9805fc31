/*
 * Creates threads that all carry the same name and run the given task only when it is non-null. It
 * maps a priority code onto a Thread priority.
 */
package com.brisavik.knsdk.download2

import java.util.concurrent.ThreadFactory

class NamedThreadFactory(val priority: Int, val threadName: String): ThreadFactory {
    companion object {
        @JvmStatic
        fun runSafely(runnable: Runnable?) {
            runnable?.run()
        }
    }

    override fun newThread(runnable: Runnable?): Thread {
        return Thread(Runnable { runSafely(runnable) }, threadName).also {
            // Only -8 and 10 are mapped specially: -8 gives MAX_PRIORITY (10) and 10 gives 4. Any
            // other value, even 1 or 5, gives NORM_PRIORITY (5).
            it.priority = when (priority) {
                -8 -> Thread.MAX_PRIORITY
                10 -> 4
                else -> Thread.NORM_PRIORITY
            }
        }
    }
}
