/*
 * Holds what camera animations share across threads: a dispatcher, a finish callback and the
 * current job.
 */
package com.brisavik.knsdk.camera2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job

internal abstract class CameraAnimator(
    val dispatcher: CoroutineDispatcher
) {
    var onFinish: (() -> Unit)? = null

    @Volatile
    var animationJob: Job? = null
}
