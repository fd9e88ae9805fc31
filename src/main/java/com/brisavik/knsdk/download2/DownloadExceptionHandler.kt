/*
 * A coroutine exception handler that, on an uncaught exception, cancels the Job in the failing
 * coroutine's context and then prints the stack trace.
 */
package com.brisavik.knsdk.download2

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.cancel

class DownloadExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        context.cancel()
        exception.printStackTrace()
    }
}
