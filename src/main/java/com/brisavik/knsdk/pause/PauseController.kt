package com.brisavik.knsdk.pause

import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PauseController {
    val pauseFlag = AtomicBoolean(false)
    val pendingContinuations = ConcurrentHashMap<String, CancellableContinuation<Unit>>()

    fun pause() {
        // pause() returns before the flag is set, because the flag is flipped on a worker
        // coroutine. A caller reading pauseFlag right afterwards may still see false.
        CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("pauseRequest")) {
            withContext(CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).coroutineContext) { pauseFlag.set(true) }
        }
    }

    /**
     * The counterpart of pause(): every waiting request continues and the flag clears, on a worker
     * coroutine as well.
     */
    fun resume() {
        CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("resumeRequest")) { ResumeRequest(null).resume() }
    }
}
