/*
 * Forwards only the error to onError and ignores the map argument entirely.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError

internal class ErrorMapCallback(
    private val onError: ((KNError?) -> Unit)?
) : (KNError?, Map<*, *>?) -> Unit {
    override fun invoke(e: KNError?, map: Map<*, *>?) {
        onError?.invoke(e)
    }
}
