/*
 * Builds bounding rectangles (MBR) covering the part of a route's polyline from a location's
 * polyline index to the route's last point. It does this for a single route or for each route in a
 * list.
 */
package com.brisavik.knsdk.map.knmapview.util

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

object FindInRectToPoint {

    private val comprX: Comparator<IntPoint> = object: Comparator<IntPoint> {
        override fun compare(a: IntPoint, b: IntPoint): Int {
            return a.x - b.x
        }
    }

    private val comprY: Comparator<IntPoint> = object: Comparator<IntPoint> {
        override fun compare(a: IntPoint, b: IntPoint): Int {
            return a.y - b.y
        }
    }

    fun findInRouteRect(index: KNLocation, item: KNRoute): List<MBR> {
        val ret = mutableListOf<MBR>()
        // polySize is the index of the last point, or -1 when the route has no shape, polyline or
        // points. Such routes, and negative location indices, add no rectangle.
        val polySize = (item.routeShape?.polyline?.points?.size ?: 0) - 1
        if(polySize >= 0 && index.polyIdx >= 0) {
            // The clamped index never exceeds polySize, so tmpPolyIdx is always polySize. For
            // example, 12 points and polyIdx 20 give the range 11 to 11.
            val tmpPolyIdx = maxOf(index.polyIdx.coerceAtMost(polySize), polySize)
            ret.add(item.mbrOfRange(index.polyIdx.coerceAtMost(polySize), tmpPolyIdx))
        }
        return ret
    }

    fun findInRouteRect(index: KNLocation, item: List<KNRoute>): List<MBR> {
        val ret = mutableListOf<MBR>()
        // Each route is handled as in the single-route overload, so the result holds at most one
        // MBR per route, in list order.
        item.forEach {
            val polySize = (it.routeShape?.polyline?.points?.size ?: 0) - 1
            if(polySize >= 0 && index.polyIdx >= 0) {
                val tmpPolyIdx = maxOf(index.polyIdx.coerceAtMost(polySize), polySize)
                ret.add(it.mbrOfRange(index.polyIdx.coerceAtMost(polySize), tmpPolyIdx))
            }
        }
        return ret
    }
}
