/*
 * Checks the data source's sweep thread, then forwards the received error to an optional callback.
 * A terminated thread triggers shutdown with StoreResetLambda. Otherwise, if the thread is not yet
 * marked started and its looper is available, it sets the flag and installs a
 * ThrottledUpdateHandler on that looper.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapcache.ThrottledUpdateHandler
import kotlin.jvm.internal.Lambda

class EnsureHandlerThreadAction(
    private val callback: Function1<KNError?, Unit>?
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val error = p1 as KNError?

        // Ensure the worker thread is running
        val store = MapCacheService.dataSource
        // A null sweepThread counts as not terminated, and because it has no looper it leaves the
        // store unchanged.
        val isTerminated = store.sweepThread?.state == Thread.State.TERMINATED
        // Every branch falls through to the callback, so the callback runs whether or not the
        // store was reset.
        if (isTerminated) {
            store.shutdown(StoreResetLambda)
        } else if (!store.threadStarted.get()) {
            val t = store.sweepThread
            val looper = t?.looper
            if (looper != null) {
                store.threadStarted.set(true)
                store.sweepHandler = ThrottledUpdateHandler(looper, store)
            }
            store.threadStarted.get()
        }

        // Call through to the provided callback (if any)
        callback?.invoke(error)
        return Unit
    }
}
