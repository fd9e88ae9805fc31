/*
 * Completion callback that releases one semaphore permit whatever error it receives.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import java.util.concurrent.Semaphore

/**
 *  SemaphoreRelease Action
 */
class SemaphoreReleaseAction(
	private val semaphore: Semaphore
) : (KNError?) -> Unit {

	override fun invoke(error: KNError?) {
		semaphore.release()
	}

}
