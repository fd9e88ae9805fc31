package com.brisavik.knsdk.pause

import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object PauseController {
    val pauseFlag = AtomicBoolean(false)
    val pendingContinuations = ConcurrentHashMap<String, CancellableContinuation<Unit>>()

    fun pause() {
        // pause() sets the flag before it returns. A caller reading pauseFlag right
        // afterwards sees true.
        pauseFlag.set(true)
    }

    /**
     * The counterpart of pause(): every waiting request continues and the flag clears, on a worker
     * coroutine.
     */
    fun resume() {
        CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("resumeRequest")) { ResumeRequest(null).resume() }
    }
}
