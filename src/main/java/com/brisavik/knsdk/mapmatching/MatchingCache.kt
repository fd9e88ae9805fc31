/*
 * Process-wide holder of one cached route link and an offset; clearRoute nulls the link under the
 * object's lock.
 */
package com.brisavik.knsdk.mapmatching

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.route.RouteLink

object MatchingCache {
    var route: RouteLink? = null
    var offset: IntPoint = IntPoint(0, 0)

    fun clearRoute() = synchronized(this) {
        route = null
    }
}
