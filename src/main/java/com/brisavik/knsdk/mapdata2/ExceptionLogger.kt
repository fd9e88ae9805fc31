/*
 * Coroutine exception handler that, on an uncaught exception, cancels the job of the failing
 * context and then prints the stack trace. It is registered under whichever key its constructor
 * receives.
 */
package com.brisavik.knsdk.mapdata2

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.cancel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class ExceptionLogger :
    AbstractCoroutineContextElement,
    CoroutineExceptionHandler {
    constructor(key: CoroutineExceptionHandler.Key) : super(key) {

    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        context.cancel()
        exception.printStackTrace()
    }
}
