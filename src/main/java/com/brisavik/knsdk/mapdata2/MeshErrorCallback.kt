/*
 * Wraps an optional error handler as a two-argument callback. It forwards only the error and
 * ignores the result map.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError

class MeshErrorCallback(
    private val onError: ((KNError?) -> Unit)?
) : (KNError?, Map<*, *>?) -> Unit {
    override fun invoke(error : KNError?, result : Map<*, *>?) {
        onError?.invoke(error)
    }
}
