/*
 * Consumes only a GatewayException whose code is INACTIVE or UNREGISTERED_USER by returning true,
 * so UnicornCallAdapter silences it; every other throwable returns false and is re-emitted.
 */
package com.brisavik.location.library.datalayer.datasource.remote.utils

import android.content.Context

internal class UnifiedErrorHandler(
   context: Context
) : ErrorHandler {

    override fun handle(throwable: Throwable): Boolean {

        if (throwable is GatewayException) {

            when (throwable.code) {

                GatewayException.INACTIVE,
                GatewayException.UNREGISTERED_USER,
                -> {
                    return true
                }
            }
        }

        return false
    }
}
