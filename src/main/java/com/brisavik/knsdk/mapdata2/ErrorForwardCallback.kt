/*
 * Forwards each error or null to an optional callback; with no callback, invoking does nothing.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError

internal class ErrorForwardCallback(
    private val callback: ((KNError?) -> Unit)?,
) : Function1<KNError?, Unit> {

    override fun invoke(p1: KNError?) {
        callback?.invoke(p1)
    }
}
