/*
 * Releases one permit each time it is invoked, ignoring the error argument.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import java.util.concurrent.Semaphore

internal class SemaphoreReleaser2(
	private val semaphore: Semaphore
) : (KNError?) -> Unit {

	override fun invoke(error: KNError?) {
		semaphore.release()
	}

}
