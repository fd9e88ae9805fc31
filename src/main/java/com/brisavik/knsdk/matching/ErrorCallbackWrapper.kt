/*
 * Passes the received error, or null, straight on to the optional callback. When no callback is
 * set, the call does nothing.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.common.objects.KNError

internal class ErrorCallbackWrapper(private val callback: Function1<KNError?, Unit>?) : Function1<KNError?, Unit> {
    override fun invoke(e: KNError?) {
        if (e != null) {
            callback?.invoke(e)
        } else {
            callback?.invoke(null)
        }
    }
}
