/*
 * Callback that releases one permit on the semaphore on each call, whatever error it receives.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import java.util.concurrent.Semaphore

class SemaphoreReleaser(private val sem: Semaphore) : (KNError?) -> Unit {
        override fun invoke(p1: KNError?) {
                sem.release()
        }
}
