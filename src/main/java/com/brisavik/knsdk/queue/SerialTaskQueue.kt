/*
 * Runs queued operations one at a time on one background thread, and each operation holds the
 * queue until releaseSignal is called. The enqueue method adds the operation and its key to two
 * matching lists and starts a worker thread if none is running. The worker takes the head, runs
 * it, waits on a semaphore with zero permits, then removes the head and tells the delegate it has
 * finished. A lock on the operations list guards both lists and the worker field.
 */
package com.brisavik.knsdk.queue

import java.util.concurrent.Semaphore
import kotlin.concurrent.thread

class SerialTaskQueue(aDelegate: QueuePool) {
    interface Listener {
        fun onTaskFinished(aThread: SerialTaskQueue, aOperation: Any, aKey: String)
    }

    val delegate: Listener = aDelegate
    val operations = ArrayList<Runnable>()
    val keys = ArrayList<String>()
    var worker: Thread? = null
    var signal: Semaphore? = null

    /**
     * This ends the current wait. With no signal set it does nothing, and clearing the signal
     * makes the next operation get a new semaphore.
     */
    fun releaseSignal() {
        synchronized(operations) {
            val semaphore = signal
            if (semaphore != null) {
                semaphore.release()
                signal = null
            }
            return
        }
    }

    fun enqueue(aOperation: Runnable, aKey: String) {
        synchronized(operations) {
            operations.add(aOperation)
            keys.add(aKey)
            if (worker == null) {
                // Runs each operation in turn and waits until releaseSignal() is called before the next one
                worker = thread(name = "lockThread_pool") {
                    var running = true
                    while (running) {
                        var currentOp: Runnable? = null
                        var currentKey = ""
                        synchronized(operations) {
                            currentOp = operations.first()
                            currentKey = keys.first()
                        }
                        // The semaphore is fair and starts with no permits, so acquire blocks
                        // until releaseSignal adds one.
                        if (signal == null) {
                            signal = Semaphore(0, true)
                        }
                        currentOp!!.run()
                        signal?.acquireUninterruptibly()
                        synchronized(operations) {
                            operations.removeAt(0)
                            keys.removeAt(0)
                            // Clearing worker under the same lock as enqueue means a later enqueue
                            // starts a new thread instead of relying on this ending one.
                            running = operations.isNotEmpty()
                            if (!running) {
                                worker = null
                            }
                        }
                        // The delegate is called outside the lock, after the head has already been
                        // removed.
                        delegate.onTaskFinished(this, currentOp!!, currentKey)
                    }
                }
            }
        }
    }

    /**
     * The check also matches the key of the operation that is running now.
     */
    fun contains(aKey: String): Boolean {
        return synchronized(operations) {
            keys.contains(aKey)
        }
    }
}
