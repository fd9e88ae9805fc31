/*
 * Throttles flush notifications for a MeshCacheManager on a looper thread. Message 0 counts
 * entries across five pending queues and sends a display callback, while the F flush message
 * counts five sweep queues and sends a texture callback. Either one flushes only when entries are
 * waiting and either there are many of them or enough time has passed, then sets its pending flag
 * and records the flush time. The two remaining message ids run the manager's E or F sweep task
 * directly.
 */
package com.brisavik.knsdk.mapcache

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.brisavik.knsdk.mapdata2.MapCacheService

class ThrottledUpdateHandler(looper: Looper, private val manager: MeshCacheManager) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // If obj is missing or not a Boolean, the redraw flag is false.
        val redraw = (msg.obj as? Boolean) ?: false
        when (msg.what) {
            0 -> {
                val pending = (manager.queueB?.size ?: 0) + (manager.queueE?.size ?: 0) +
                        (manager.queueC?.size ?: 0) + (manager.queueF?.size ?: 0) + (manager.queueD?.size ?: 0)
                if (pending == 0) {
                    return
                }
                // Flush when too many entries are pending or the delay has elapsed since the last flush
                val forceFlush = pending > 32
                val expired = (System.currentTimeMillis() - manager.lastSweepETimeMillis) > manager.sweepDelayMillis
                if (forceFlush || expired) {
                    manager.sweepPendingE.set(true)
                    MapCacheService.displayCallback?.notifyState(redraw, manager.callbackG)
                    manager.lastSweepETimeMillis = System.currentTimeMillis()
                }
            }
            manager.messageIdFlushF -> {
                val pending = (manager.sweepQueueB?.size ?: 0) + (manager.sweepQueueE?.size ?: 0) +
                        (manager.sweepQueueC?.size ?: 0) + (manager.sweepQueueF?.size ?: 0) + (manager.sweepQueueD?.size ?: 0)
                if (pending == 0) {
                    return
                }
                // The same rule as message 0 applies, but it is timed from the separate F
                // timestamp.
                val forceFlush = pending > 32
                val expired = (System.currentTimeMillis() - manager.lastSweepFTimeMillis) > manager.sweepDelayMillis
                if (forceFlush || expired) {
                    manager.sweepPendingF.set(true)
                    MapCacheService.textureCallback?.onPayload(manager.callbackF)
                    manager.lastSweepFTimeMillis = System.currentTimeMillis()
                }
            }
            manager.messageIdFlushE -> manager.sweepTaskE.invoke(true)
            manager.messageIdResetF -> manager.sweepTaskF.invoke(true)
        }
    }
}
