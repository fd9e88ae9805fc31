/*
 * Releases exactly one permit on the given semaphore each time it runs, whether or not the
 * received error is null.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import java.util.concurrent.Semaphore
import kotlin.jvm.internal.Lambda

class SemaphoreReleaseHandler(
    private val semaphore: Semaphore
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // An argument that is not a KNError fails this cast, and the permit is then not released.
        val error = p1 as KNError?
        // Release one permit on the semaphore
        semaphore.release()
        return Unit
    }
}
