/*
 * Per-error callback; returning true makes UnicornCallAdapter swallow the error.
 */
package com.brisavik.location.library.datalayer.datasource.remote.utils

internal fun interface ErrorHandler {
    fun handle(throwable: Throwable): Boolean
}
