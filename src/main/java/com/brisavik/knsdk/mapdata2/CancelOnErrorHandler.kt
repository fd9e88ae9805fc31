/*
 * Handles an uncaught coroutine exception by cancelling the failing context's job, then printing
 * the throwable's stack trace.
 */
package com.brisavik.knsdk.mapdata2

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.cancel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The key is supplied by the caller rather than fixed.
 */
class CancelOnErrorHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
        context.cancel()
        throwable.printStackTrace()
    }
}
