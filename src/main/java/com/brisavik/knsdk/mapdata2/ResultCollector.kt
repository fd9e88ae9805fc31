/*
 * Counts finished requests in a shared counter and acts only when the count equals the request
 * count. It then passes the first non-null error in the results map to the callback. If there is
 * none, it registers a RetryCallback, built from the same shared state, on the icon callback.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import java.io.Serializable
import kotlin.jvm.internal.Ref

class ResultCollector(
    private val completed: Ref.IntRef,
    private val requests: List<Pair<Int, Map<String, Serializable>>>,
    private val results: HashMap<Int, KNError?>,
    private val callback: ((KNError?) -> Unit)?,
    private val retryCount: Ref.IntRef,
    private val lastCallback: Ref.ObjectRef<(KNError?) -> Unit>
): ((KNError?) -> Unit) {

    override fun invoke(error: KNError?) {
        // Every call counts, and the error argument is ignored: with three requests, only the
        // third call goes on.
        completed.element += 1
        if (requests.size == completed.element) {
            // Which error comes first follows HashMap order, not request order.
            val reason = results.values.filterNotNull()
            if (reason.isNotEmpty()) {
                callback?.invoke(reason.firstOrNull())
            } else {
                val updater = MapCacheService.iconCallback
                updater?.addErrorListener(
                    RetryCallback (
                        retryCount,
                        completed,
                        requests,
                        lastCallback,
                        callback
                    )
                )
            }
        }
    }
}
