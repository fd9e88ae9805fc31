/*
 * Releases one permit on the given semaphore whenever invoked, ignoring the error, so a waiting
 * acquire can proceed.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import java.util.concurrent.Semaphore

internal class SemaphoreReleaseCallback(private val semaphore: Semaphore) : Function1<KNError?, Unit> {
    override fun invoke(p1: KNError?) {
        this.semaphore.release()
    }
}
