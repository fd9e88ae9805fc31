/*
 * Returns one semaphore permit per call regardless of the error passed, which lets a thread
 * blocked in acquire continue once the operation reports back.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import java.util.concurrent.Semaphore
import kotlin.jvm.internal.Lambda

class SemaphoreReleaser3(
    private val semaphore: Semaphore
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val error = p1 as KNError?
        semaphore.release()
        return Unit
    }
}
