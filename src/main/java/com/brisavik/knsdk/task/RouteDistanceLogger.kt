/*
 * Callback, built with a route's fixed context, that records one route-recalculation result in the
 * analytics log manager. The constructor captures values known before the recalculation; invoke
 * adds what the result reports and merges both into a single RouteRecalcLog. Nothing is logged
 * when there is no shared analytics manager.
 */
package com.brisavik.knsdk.task

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.analytix.RouteRecalcLog

internal class RouteDistanceLogger(
    private val routeId: String,
    private val startTimeMillis: Long,
    private val startOffset: Int,
    private val routeName: String,
    private val endTimeMillis: Long,
    private val endOffset: Int,
    private val guidanceKey: String,
    private val elapsedMillis: Long,
    private val stepIndex: Int,
    private val isReroute: Boolean,
    private val routeLevel: Int
) : (Long,
        String?,
        Int,
        String?,
        Int) -> Unit {

    /**
     * The routeId parameter shadows the constructor field; the field is reached through
     * this@RouteDistanceLogger, while the parameter is passed as it arrives.
     */
    override fun invoke(
        contextId: Long,
        errorcode: String?,
        beforeRoutingDist: Int,
        routeId: String?,
        afterRoutingDist: Int
    ) {
        // Example: distances 1200 and 950 give
        // logicVer:1,beforeRoutingDist:1200,afterRoutingDist:950.
        val extraLog = "logicVer:1,beforeRoutingDist:$beforeRoutingDist,afterRoutingDist:$afterRoutingDist"

        KNSDK.sharedAnalytixLogManager()?.run {
            this.addLog(
                RouteRecalcLog(
                    this@RouteDistanceLogger.routeId,
                    this@RouteDistanceLogger.startTimeMillis,
                    contextId,
                    this@RouteDistanceLogger.startOffset,
                    this@RouteDistanceLogger.routeName,
                    this@RouteDistanceLogger.endTimeMillis,
                    errorcode,
                    this@RouteDistanceLogger.endOffset,
                    this@RouteDistanceLogger.guidanceKey,
                    this@RouteDistanceLogger.elapsedMillis,
                    routeId,
                    this@RouteDistanceLogger.stepIndex,
                    this@RouteDistanceLogger.isReroute,
                    this@RouteDistanceLogger.routeLevel,
                    extraLog
                )
            )
        }
    }
}
