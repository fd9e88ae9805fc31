/*
 * Wraps a nullable callback as a function object that forwards each error, null included,
 * unchanged.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError

class ErrorForwarder(
    private val callback: ((KNError?) -> Unit)?
) : (KNError?) -> Unit {

    override fun invoke(err: KNError?) {
        callback?.invoke(err)
    }
}
