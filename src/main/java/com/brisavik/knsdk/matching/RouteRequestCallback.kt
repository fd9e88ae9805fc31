/*
 * Handles the start-to-via route search. If that search yields links, it starts a second search
 * from the start link to the end link and passes the first route to LinkDiffReporter, which
 * compares the two. A missing result or an empty route reports the -1 sentinel tuple.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.link.SafetyRouteLink
import kotlin.math.max

internal class RouteRequestCallback(
    context: LocationMatcher,
    startLink: SafetyRouteLink,
    startCost: Int,
    endLink: SafetyRouteLink,
    endCost: Int,
    callback: Function5<Long, String?, Int, String?, Int, Unit>
) : Function2<KNError?, RouteResult?, Unit> {
    private val context: LocationMatcher
    private val callback: Function5<Long, String?, Int, String?, Int, Unit>
    private val endLink: SafetyRouteLink
    private val endCost: Int
    private val startLink: SafetyRouteLink
    private val startCost: Int

    init {
        this.context = context
        this.startLink = startLink
        this.startCost = startCost
        this.endLink = endLink
        this.endCost = endCost
        this.callback = callback
    }

    override fun invoke(e: KNError?, result: RouteResult?) {
        if (result == null || result.links.isNullOrEmpty()) {
            callback.invoke(-1L, null, -1, null, -1)
            return
        }

        val searcher: RouteSearcher = context.candidateFinder!!
        // The limit is three times the first route's distance, with a floor of 200: dist 50 gives
        // 200, and dist 120 gives 360.
        searcher.searchRouteAsync(
            startLink, startCost, endLink, endCost,
            max(result.dist * 3, 200),
            LinkDiffReporter(result, callback)
        )
    }
}
