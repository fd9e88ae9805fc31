/*
 * Adapts the SDK's three-argument route result to a two-argument caller callback, dropping the
 * KNRouteJoinResult. Each result first calls requestQueue.cancel with the label on the calling
 * thread, then posts delivery to the main looper, so the caller sees the result only on a later
 * main-thread turn.
 */
package com.brisavik.knsdk.trip.kntrip

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteJoinResult

internal class MainThreadRouteCallback(
    private val callback: ((KNError?, List<KNRoute>?) -> Unit)?,
    private val label: String,
) : (KNError?, List<KNRoute>?, KNRouteJoinResult) -> Unit {
    override fun invoke(error: KNError?, routeList: List<KNRoute>?, result: KNRouteJoinResult) {
        onRoutesResult(error, routeList, result)
    }

    fun onRoutesResult(error: KNError?, routeList: List<KNRoute>?, result: KNRouteJoinResult) {
        // This runs on whatever thread reported the result, before the post, so it is not
        // deferred.
        KNTrip.requestQueue.cancel(label)
        // The caller's callback always runs on the main thread
        Handler(Looper.getMainLooper()).post {
            // A null callback makes the posted task a no-op.
            deliver(callback, error, routeList)
        }
    }

    companion object {
        fun deliver(
            callback: ((KNError?, List<KNRoute>?) -> Unit)?,
            error: KNError?,
            routeList: List<KNRoute>?,
        ) {
            callback?.invoke(error, routeList)
        }
    }
}
