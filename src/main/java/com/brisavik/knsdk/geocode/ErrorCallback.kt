/*
 * Forwards an error to the wrapped callback and does nothing when that callback is null.
 */
package com.brisavik.knsdk.geocode

import com.brisavik.knsdk.common.objects.KNError

class ErrorCallback(private val callback: ((KNError) -> Unit)?) : (KNError) -> Unit {
    override fun invoke(error: KNError) {
        callback?.invoke(error)
    }
}
