/*
 * Acts as a completion callback: an error is passed straight on, while success first runs a cache
 * reload job and reports its result.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LaunchOnSuccessCallback(
    private val callback: ((KNError?) -> Unit)?,
    private val loader: MapLoader2.MapDataLoader
) : (KNError?) -> Unit {

    override fun invoke(error: KNError?) {
        if (error != null) {
            // An error is reported on the calling thread, and no reload is attempted.
            callback?.invoke(error)
        } else {
            // A fresh scope on the read loader dispatcher runs the reload, so the callback fires
            // there; with a null callback the result is dropped.
            CoroutineScope(CoroutineDispatchers.CacheDispatchers.readLoader).launch {
                ReloadCacheJob(loader) { callback?.invoke(it) }.run()
            }
        }
    }
}
