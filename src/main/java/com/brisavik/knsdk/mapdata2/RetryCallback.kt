/*
 * Error callback that retries a limited number of times through a shared callback. On success, it
 * makes sure the data source's sweep-thread handler exists. The counters and the last callback are
 * Ref holders shared with whoever built this object, so changes made here are visible to it.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapcache.ThrottledUpdateHandler
import java.io.Serializable
import kotlin.jvm.internal.Ref

class RetryCallback(
    private val retriesLeft: Ref.IntRef,
    private val lastIndex: Ref.IntRef,
    private val pairs: List<Pair<Int, Map<String, Serializable>>>,
    private val lastCallback: Ref.ObjectRef<(KNError?) -> Unit>,
    private val onFinished: ((KNError?) -> Unit)?
) : (KNError?) -> Unit {

    override fun invoke(err: KNError?) {
        if (err != null) {
            // With retriesLeft at 2, the first two errors each retry and the third goes to
            // onFinished. lastIndex becomes pairs.size - 1, which is -1 for an empty list.
            if (retriesLeft.element > 0) {
                lastIndex.element = pairs.size - 1
                retriesLeft.element -= 1
                lastCallback.element?.invoke(null)
            } else {
                onFinished?.invoke(err)
            }
        } else {
            val thread = MapCacheService.dataSource.sweepThread
            // A terminated thread cannot be restarted, so the data source is shut down instead.
            // Otherwise the handler is created once, guarded by threadStarted, and only if the
            // thread already has a looper.
            if (thread?.state == Thread.State.TERMINATED) {
                MapCacheService.dataSource.shutdown(StoreResetLambda)
            } else {
                val ds = MapCacheService.dataSource
                if (!ds.threadStarted.get()) {
                    ds.sweepThread?.looper?.let { loop ->
                        ds.threadStarted.set(true)
                        ds.sweepHandler = ThrottledUpdateHandler(loop, ds)
                    }
                    ds.threadStarted.get()
                }
            }
            MapCacheService.iconCallback?.removeErrorListener(ErrorForwarder(onFinished))
        }
    }
}
