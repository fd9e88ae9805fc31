/*
 * Cancels the animation job, waits until it has finished, then clears the animator's job
 * reference.
 */
package com.brisavik.knsdk.camera2

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

internal class AnimationJobCanceller(
    private val job: Job,
    private val animator: CameraAnimator
) {
    suspend fun cancelAndClear() {
        job.cancelAndJoin()
        animator.animationJob = null
    }
}
