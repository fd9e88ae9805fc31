/*
 * Exception handler, registered under the key passed in, that cancels the failing context's Job
 * before printing the stack trace. The cancel does nothing when the context has no Job.
 */
package com.brisavik.knsdk.mapdata2

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.cancel

class JobCancellingExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        context.cancel()
        exception.printStackTrace()
    }
}
