/*
 * Error sink that logs every throwable, then drops two RxJava delivery errors and hands the rest
 * to the thread's handler.
 */
package com.brisavik.location.library.api.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.sdk.logging.ErrorLogger
import io.reactivex.exceptions.MissingBackpressureException
import io.reactivex.exceptions.UndeliverableException

internal object UncaughtErrorHandler : (Throwable?) -> Unit {
    override operator fun invoke(e: Throwable?) {
        // Logging runs before the type check, so even the ignored exceptions are recorded.
        ErrorLogger.log(e, StringBuilder("E00, "), LocationSDK)
        if (e is UndeliverableException || e is MissingBackpressureException) {
            // Just ignore.
        } else {
            val currentThread = Thread.currentThread()
            // When the current thread has no handler set, the ?. skips the call and the error is
            // only logged.
            currentThread.uncaughtExceptionHandler?.uncaughtException(currentThread, e)
        }
    }
}
