/*
 * One process-wide slot: whoever needs a style calls request on the registered listener with a
 * callback that takes a KNError. The slot starts null, so callers must handle the case where
 * nothing is registered.
 */
package com.brisavik.knsdk.bridge

import com.brisavik.knsdk.common.objects.KNError

/**
 * Where the map engine registers the listener that serves style requests of the map views.
 */
object EngineBridge {
    fun interface StyleListener {
        fun request(aCallback: (KNError) -> Unit)
    }

    var styleListener: StyleListener? = null
}
