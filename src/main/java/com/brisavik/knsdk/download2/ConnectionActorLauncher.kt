/*
 * Hands an operation to a new connection actor on the connection-actor dispatcher and returns
 * without waiting. Each call launches its own coroutine. That coroutine builds an actor running
 * connectionJobLoop, sends one Runnable work item carrying the operation and a fresh deferred, and
 * waits on that deferred. It closes the actor only after that. The object only forwards to the
 * top-level function.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.util.KNConnectionActorJob
import com.brisavik.knsdk.dispatch.CoroutineDispatchers.ActorDispatchers
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 통신에 사용될 Actor Instance 에 operation 을 전달하여 수행한다.
 * */
fun runWithConnectionActor(operation: () -> Unit) {
    // A new scope is made per call, so the caller never waits and the launch is not tied to any
    // caller lifecycle.
    CoroutineScope(ActorDispatchers.connectionActor).launch(CoroutineName("reqOperationWithConnectionActor")) {
        withContext(ActorDispatchers.connectionActor) {
            val actor = actor<KNConnectionActorWorkPool<Boolean>> { connectionJobLoop() }
            val response = CompletableDeferred<Boolean>()
            val workPool = KNConnectionActorWorkPool(
                workType = KNConnectionActorJob.KNConnectionActorJob_Runnable,
                operation = operation,
                response = response
            )
            actor.send(workPool)
            // The actor is closed only after the response completes; if it never completes, this
            // coroutine and its actor stay suspended.
            response.await()
            actor.close()
        }
    }
}

object ConnectionActorLauncher {
    fun runWithConnectionActor(operation: () -> Unit) = com.brisavik.knsdk.download2.runWithConnectionActor(operation)
}
