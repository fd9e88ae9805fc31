/*
 * On an uncaught exception, cancels the Job held in the failing coroutine's context, then prints
 * the stack trace. It must be built with CoroutineExceptionHandler.Key so context lookups find it.
 */
package com.brisavik.knsdk.mapdata2

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.cancel

class CancelOnExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, e: Throwable) {
        context.cancel()
        e.printStackTrace()
    }
}
