/*
 * Runs each connection job sent to this actor, one at a time in arrival order; jobs of any other
 * type are taken off the channel and dropped.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.util.KNConnectionActorJob
import kotlinx.coroutines.channels.ActorScope

suspend fun ActorScope<KNConnectionActorWorkPool<Boolean>>.connectionJobLoop() {
    for (workPool in channel) {
        when (workPool.workType) {
            KNConnectionActorJob.KNConnectionActorJob_Runnable -> {
                workPool.operation()
                // A null response is skipped; otherwise it completes only after the operation
                // returns.
                workPool.response?.complete(true)
            }
            else -> {
            }
        }
    }
}
