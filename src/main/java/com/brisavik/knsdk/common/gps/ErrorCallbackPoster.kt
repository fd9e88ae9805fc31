/*
 * Wraps an optional error callback so that each call, through invoke or postError, runs later on
 * the Android main thread instead of the caller's thread.
 */
package com.brisavik.knsdk.common.gps

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.common.objects.KNError

internal class ErrorCallbackPoster(
    private val callback: ((KNError) -> Unit)?
) : ((KNError) -> Unit) {
    override fun invoke(error: KNError) {
        this.postError(error)
    }

    fun postError(error: KNError) {
        Handler(Looper.getMainLooper()).post {
            invokeCallback(callback, error)
        }
    }

    companion object {
        /**
         * With a null callback the posted task does nothing.
         */
        private fun invokeCallback(callback: ((KNError) -> Unit)?, error: KNError) {
            callback?.invoke(error)
        }
    }
}
