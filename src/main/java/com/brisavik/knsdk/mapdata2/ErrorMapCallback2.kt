/*
 * Adapts an optional error handler into a callback that takes an error and a result map, and drops
 * the map.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError

class ErrorMapCallback2(
    private val onError: ((KNError?) -> Unit)?
) : (KNError?, Map<*, *>?) -> Unit {
    override fun invoke(error : KNError?, result : Map<*, *>?) {
        onError?.invoke(error)
    }
}
