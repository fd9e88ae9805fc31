/*
 * Wraps an optional error-and-mesh callback as a function object; invoking it forwards both
 * arguments, or does nothing when the callback is null.
 */
package com.brisavik.knsdk.geocode2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapobject.CenteredObjectGroup

internal class GeocodeCallbackAdapter(private val callback: ((error: KNError?, mesh: CenteredObjectGroup?) -> Unit)?) :
    (KNError?, CenteredObjectGroup?) -> Unit {
    override operator fun invoke(error: KNError?, mesh: CenteredObjectGroup?) {
        callback?.invoke(error, mesh)
    }
}
