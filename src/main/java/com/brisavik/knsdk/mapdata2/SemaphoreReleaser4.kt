/*
 * Releases one permit on the given semaphore each time it is invoked, with or without an error.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import java.util.concurrent.Semaphore

class SemaphoreReleaser4(
    private val semaphore: Semaphore
) : (KNError?) -> Unit {
    override fun invoke(error: KNError?) {
        semaphore.release()
    }
}
