/*
 * Middle step of the link-lookup chain. It keeps the link found by the previous step and, once a
 * second link arrives, requests one more link at startPoint before LinkExpansionCallback computes
 * the costs. A null link ends the chain with the -1 sentinel tuple.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.link.SafetyRouteLink

internal class NetworkLinkCallback(
    context: LocationMatcher,
    cost: Long,
    startPoint: IntPoint,
    callback: Function5<Long, String?, Int, String?, Int, Unit>,
    viaPoint: IntPoint,
    link: SafetyRouteLink,
    secondPoint: IntPoint,
    endPoint: IntPoint
) : Function1<SafetyRouteLink?, Unit> {
    private val context: LocationMatcher
    private val cost: Long
    private val startPoint: IntPoint
    private val callback: Function5<Long, String?, Int, String?, Int, Unit>
    private val viaPoint: IntPoint
    private val link: SafetyRouteLink
    private val secondPoint: IntPoint
    private val endPoint: IntPoint

    init {
        this.context = context
        this.cost = cost
        this.startPoint = startPoint
        this.callback = callback
        this.viaPoint = viaPoint
        this.link = link
        this.secondPoint = secondPoint
        this.endPoint = endPoint
    }

    override fun invoke(l: SafetyRouteLink?) {
        if (l == null) {
            callback.invoke(-1L, null, -1, null, -1)
            return
        }
        // Mapping into LinkExpansionCallback: viaPoint and link become its start point and start
        // link, secondPoint and l become its via point and via link, and endPoint stays the end
        // point.
        context.roadCache!!.getAttributeAtAsync(
            cost, startPoint,
            LinkExpansionCallback(
                viaPoint, link, secondPoint, l, endPoint,
                context, callback
            )
        )
    }
}
