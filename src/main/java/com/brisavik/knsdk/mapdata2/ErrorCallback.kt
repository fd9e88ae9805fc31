/*
 * Adapts a two-argument error callback to onError, dropping the context map.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError

internal class ErrorCallback(
    private val onError: ((KNError?) -> Unit)?
) : (KNError?, Map<*, *>?) -> Unit {
    override fun invoke(e: KNError?, context: Map<*, *>?) {
        onError?.invoke(e)
    }
}
