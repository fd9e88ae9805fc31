/*
 * Compares a stored route with a newly computed one and reports through a five-value callback
 * where the two diverge. It serves as a route-search completion handler, ignores the error
 * argument and works only from the new result. Every early exit reports the sentinel tuple of -1
 * and nulls.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.link.LinkGeometry
import com.brisavik.knsdk.link.SafetyRouteLink
import kotlin.math.min

internal class LinkDiffReporter(
    routeResult: RouteResult,
    callback: Function5<Long, String?, Int, String?, Int, Unit>
) : Function2<KNError?, RouteResult?, Unit> {
    private val routeResult: RouteResult
    private val callback: Function5<Long, String?, Int, String?, Int, Unit>

    init {
        this.routeResult = routeResult
        this.callback = callback
    }

    override fun invoke(
        t1: KNError?,
        result: RouteResult?
    ) {
        reportLinkDiff(result)
    }

    // Reports the last link both routes share and the ids of the links each route takes after it.
    fun reportLinkDiff(result: RouteResult?) {
        if (result == null || result.links.isNullOrEmpty()) {
            callback.invoke(-1L, null, -1, null, -1)
            return
        }

        val thisRoute: RouteResult = routeResult

        // Routes that start on different links share no prefix, so nothing is reported.
        if (thisRoute.links!![0].linkId != result.links[0].linkId) {
            callback.invoke(-1L, null, -1, null, -1)
            return
        }

        // last ends at the index of the final link in the shared prefix; for [A,B,C,D] and
        // [A,B,E,F,G] it becomes 1.
        var last = 0
        val min: Int = min(thisRoute.links!!.size, result.links.size)
        for (i in 1 until min) {
            if (thisRoute.links!![i].linkId != result.links[i].linkId) break
            last = i
        }

        val lastLink: LinkGeometry = thisRoute.links!![last] as SafetyRouteLink

        var links1: String? = null
        // The upper bound stops before each route's final link, so the example yields "C" here and
        // "E,F" below. A route that diverges only at its last link gives null.
        for (i in last + 1 until thisRoute.links!!.size - 1) {
            val score = (thisRoute.links!![i] as SafetyRouteLink).linkId
            links1 = if (links1 != null && links1.isNotEmpty()) "$links1,$score" else score.toString()
        }

        var links2: String? = null
        for (i in last + 1 until result.links.size - 1) {
            val score = (result.links[i] as SafetyRouteLink).linkId
            links2 = if (links2 != null && links2.isNotEmpty()) "$links2,$score" else score.toString()
        }

        callback.invoke(lastLink.linkId, links1, thisRoute.dist, links2, result.dist)
    }
}
