/*
 * First step of the lookup chain. It receives the link resolved for one point and, if one is
 * present, asks the road cache for the next link at startPoint. The point arguments shift one
 * position at each step, so later callbacks see earlier inputs under new names. A null link
 * reports the -1 sentinel tuple at once.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.link.SafetyRouteLink

internal class LinkSearchCallback(
    context: LocationMatcher,
    cost: Long,
    startPoint: IntPoint,
    callback: Function5<Long, String?, Int, String?, Int, Unit>,
    limit: Long,
    viaPoint: IntPoint,
    secondPoint: IntPoint,
    thirdPoint: IntPoint,
    fourthPoint: IntPoint
) : Function1<SafetyRouteLink?, Unit> {
    private val context: LocationMatcher
    private val cost: Long
    private val startPoint: IntPoint
    private val callback: Function5<Long, String?, Int, String?, Int, Unit>
    private val limit: Long
    private val viaPoint: IntPoint
    private val secondPoint: IntPoint
    private val thirdPoint: IntPoint
    private val fourthPoint: IntPoint

    init {
        this.context = context
        this.cost = cost
        this.startPoint = startPoint
        this.callback = callback
        this.limit = limit
        this.viaPoint = viaPoint
        this.secondPoint = secondPoint
        this.thirdPoint = thirdPoint
        this.fourthPoint = fourthPoint
    }

    override fun invoke(l: SafetyRouteLink?) {
        if (l == null) {
            callback.invoke(-1L, null, -1, null, -1)
            return
        }
        // limit becomes NetworkLinkCallback's cost, viaPoint its startPoint and the resolved link
        // l its link. secondPoint, thirdPoint and fourthPoint become its viaPoint, secondPoint and
        // endPoint.
        context.roadCache!!.getAttributeAtAsync(
            cost, startPoint,
            NetworkLinkCallback(
                context, limit, viaPoint, callback,
                secondPoint, l, thirdPoint, fourthPoint
            )
        )
    }
}
