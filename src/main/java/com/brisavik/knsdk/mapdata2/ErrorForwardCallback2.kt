/*
 * Adapts a two-argument result callback to a one-argument one, forwarding only the error and
 * dropping the result map.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError

internal class ErrorForwardCallback2(
    private val callback: ((KNError?) -> Unit)?,
) : (KNError?, Map<*, *>?) -> Unit {
    override fun invoke(error: KNError?, result: Map<*, *>?) {
        callback?.invoke(error)
    }
}
