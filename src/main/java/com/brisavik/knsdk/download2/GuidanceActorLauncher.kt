/*
 * Runs an operation on a one-off guidance actor on the single-thread actor dispatcher. It can run
 * fire-and-forget, or through launch, which blocks the caller until the operation has run. Each
 * run records its dispatcher thread so that launch can spot a caller already on that thread.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.util.KNGuidanceActorJob
import com.brisavik.knsdk.dispatch.CoroutineDispatchers.ActorDispatchers
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CountDownLatch

/**
 * Null until the first run; volatile so that launch, called from other threads, sees the latest
 * thread written here.
 */
@Volatile
private var guidanceActorThread: Thread? = null

/**
 * 안내에 사용될 Actor Instance 에 operation 을 전달하여 수행한다.
 * */
fun runWithGuidanceActor(operation: () -> Unit) {
    CoroutineScope(ActorDispatchers.singleThread).launch(CoroutineName("reqOperationWithGuidanceActor")) {
        withContext(ActorDispatchers.singleThread) {
            guidanceActorThread = Thread.currentThread()

            val actor = actor<KNGuidanceActorWorkPool<Boolean>> { guidanceJobLoop() }
            val response = CompletableDeferred<Boolean>()
            val workPool = KNGuidanceActorWorkPool(
                workType = KNGuidanceActorJob.KNGuidanceActorJob_Runnable,
                operation = operation,
                response = response
            )
            actor.send(workPool)
            response.await()
            actor.close()
        }
    }
}

object GuidanceActorLauncher {
    fun runWithGuidanceActor(operation: () -> Unit) = com.brisavik.knsdk.download2.runWithGuidanceActor(operation)

    /** Runs the operation on the guidance actor and returns once it has run, for a caller that reads its outcome next. */
    fun launch(operation: () -> Unit) {
        // Waiting on the latch from the actor's own thread could stop the queued operation from
        // ever being scheduled there, so it runs inline instead.
        if (Thread.currentThread() === guidanceActorThread) {
            operation()
            return
        }
        val done = CountDownLatch(1)
        // The finally block counts down even if the operation throws, so a failing operation still
        // releases the blocked caller.
        runWithGuidanceActor { try { operation() } finally { done.countDown() } }
        // Blocks the calling thread with no timeout until the operation has finished.
        done.await()
    }
}
