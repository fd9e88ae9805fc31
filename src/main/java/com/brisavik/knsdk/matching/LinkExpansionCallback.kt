/*
 * Final step of a chain of asynchronous link lookups. Once the end link arrives, it projects the
 * start, via and end points onto their links and turns each projection into a distance along that
 * link. It then starts a route search from the start link to the via link with -1 as the limit,
 * and hands the start and end data to RouteRequestCallback for the second search. A null end link
 * ends the chain with the -1 sentinel tuple.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.download2.Projection
import com.brisavik.knsdk.link.SafetyRouteLink

internal class LinkExpansionCallback(
    startPoint: IntPoint,
    startLink: SafetyRouteLink,
    viaPoint: IntPoint,
    viaLink: SafetyRouteLink,
    endPoint: IntPoint,
    context: LocationMatcher,
    callback: Function5<Long, String?, Int, String?, Int, Unit>
) : Function1<SafetyRouteLink?, Unit> {
    private val context: LocationMatcher
    private val callback: Function5<Long, String?, Int, String?, Int, Unit>
    private val endPoint: IntPoint
    private val startLink: SafetyRouteLink
    private val startPoint: IntPoint

    private val viaLink: SafetyRouteLink
    private val viaPoint: IntPoint

    init {
        this.startPoint = startPoint
        this.startLink = startLink
        this.viaPoint = viaPoint
        this.viaLink = viaLink
        this.endPoint = endPoint
        this.context = context
        this.callback = callback
    }

    override fun invoke(endLink: SafetyRouteLink?) {
        if (endLink == null) {
            callback.invoke(-1L, null, -1, null, -1)
            return
        }

        // Each projection searches the whole polyline, from vertex 0 to the last. The cost
        // formulas below treat index as the vertex just before the projected position.
        val startMatch: Projection = GeometryUtil.nearestPointInRange(
            startPoint, startLink.polyline, 0, startLink.polyline.count - 1
        )
        val viaStartMatch: Projection = GeometryUtil.nearestPointInRange(
            viaPoint, viaLink.polyline, 0, viaLink.polyline.count - 1
        )
        val endMatch: Projection = GeometryUtil.nearestPointInRange(
            endPoint, endLink.polyline, 0, endLink.polyline.count - 1
        )

        // Remaining distance from the projected start position to the end of the start link.
        val startCost: Int = startLink.polylineDist[startLink.polyline.count - 1]
            .toInt() - startLink.polylineDist[startMatch.index + 1]
            .toInt() + GeometryUtil.distanceOfNumbers(
            startLink.polyline.points[startMatch.index + 1].x,
            startLink.polyline.points[startMatch.index + 1].y,
            startMatch.position.x,
            startMatch.position.y
        ).toInt()

        // Distance from the via link's start to the projected via position: the cumulative length
        // up to vertex index plus the gap to the projection, for example 30 + 4 gives 34.
        // startCost above is the complement, for example a total of 100, minus 40 at index+1, plus
        // 5 gives 65; it needs index+1 to lie inside the polyline.
        val viaCost: Int = viaLink.polylineDist[viaStartMatch.index].toInt() +
            GeometryUtil.distanceOfNumbers(
                viaLink.polyline.points[viaStartMatch.index].x,
                viaLink.polyline.points[viaStartMatch.index].y,
                viaStartMatch.position.x,
                viaStartMatch.position.y
            ).toInt()

        // endCost has the same start-to-projection form as viaCost, measured on the end link.
        val endCost: Int = endLink.polylineDist[endMatch.index].toInt() + GeometryUtil.distanceOfNumbers(
            endLink.polyline.points[endMatch.index].x,
            endLink.polyline.points[endMatch.index].y,
            endMatch.position.x,
            endMatch.position.y
        ).toInt()

        // Only the start-to-via leg is searched here. endLink and endCost travel inside
        // RouteRequestCallback for the next search.
        context.candidateFinder!!.searchRouteAsync(
            startLink, startCost, viaLink, viaCost, -1,
            RouteRequestCallback(context, startLink, startCost, endLink, endCost, callback)
        )
    }
}
