/*
 * Resumes coroutines parked in PauseController.pendingContinuations and then clears the pause
 * flag, running on the concurrentArray dispatcher.
 */
package com.brisavik.knsdk.pause

import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class ResumeRequest(val key: String?) {

    suspend fun resume() {
        withContext(CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).coroutineContext){
            // No key resumes every waiting continuation, otherwise only the one registered under the key
            if(key == null) {
                // Inactive continuations are skipped, and an exception from one resume is
                // swallowed so the rest still run.
                PauseController.pendingContinuations.values.forEach { cont -> if (cont.isActive) { try { cont.resumeWith(Result.success(Unit)) } catch (_: Exception) {} } }
            }else {
                PauseController.pendingContinuations[key]?.takeIf { it.isActive }?.let { cont ->
                    try {
                        cont.resumeWith(Result.success(Unit))
                    } catch (_: Exception) {
                    }
                }
            }
            // The flag clears after the resumes, even when no continuation matched the key.
            PauseController.pauseFlag.set(false)
        }
    }
}
