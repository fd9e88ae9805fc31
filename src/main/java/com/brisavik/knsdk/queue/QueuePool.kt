/*
 * Routes keyed operations to SerialTaskQueue workers so that operations with the same key run in
 * order on the same queue. An operation whose key is already queued joins that queue. Otherwise a
 * new queue is made while there are fewer than four, and after that the queue with the fewest
 * operations is chosen. All pool changes happen under the pool's lock, and workers report back so
 * that empty queues can be dropped.
 */
package com.brisavik.knsdk.queue

class QueuePool : SerialTaskQueue.Listener {
    val queues = ArrayList<SerialTaskQueue>()

    fun submit(aOperation: Runnable, aKey: String) {
        synchronized(this) {
            var result = queues.firstOrNull { it.contains(aKey) }
            if (result == null) {
                if (queues.size < 4) {
                    result = SerialTaskQueue(this)
                    queues.add(result)
                } else {
                    // Pick the queue with the fewest pending operations
                    result = queues.first()
                    // Ties keep the earlier queue, so sizes 2, 1, 1, 3 choose index 1.
                    if (queues.size > 1) {
                        var index = 1
                        do {
                            val current = queues[index]
                            if (current.operations.size < result!!.operations.size) {
                                result = current
                            }
                            index += 1
                        } while (index < queues.size)
                    }
                }
            }
            result?.enqueue(aOperation, aKey)
        }
    }

    fun cancel(aKey: String) {
        synchronized(this) {
            val result = queues.firstOrNull { it.contains(aKey) }
            // This releases the wait of the queue holding the key, which lets its worker move on
            // to the next operation.
            result?.releaseSignal()
        }
    }

    override fun onTaskFinished(aThread: SerialTaskQueue, aOperation: Any, aKey: String) {
        synchronized(this) {
            // A queue is removed only once its last operation is gone.
            if (aThread.operations.size == 0) {
                queues.remove(aThread)
            }
        }
    }
}
