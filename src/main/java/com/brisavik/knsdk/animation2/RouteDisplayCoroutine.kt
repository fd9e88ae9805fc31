/*
 * Sends a list of routes to a rendering actor and reports the outcome through an optional
 * callback. With caching on, it builds a range map and caches one route before storing the map on
 * the controller. It sends a single WorkPool job, then waits for a result only when rendering is
 * disabled. Afterwards it closes the channel and resets the controller's route indexes and dirty
 * flags.
 */
package com.brisavik.knsdk.animation2

import com.brisavik.knsdk.common.network.analytixlog.KNRouteDisplayFailType
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.geometry.WorkPool
import com.brisavik.knsdk.geometry.routeActor
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class RouteDisplayCoroutine(
    private val routes: List<KNRoute>,
    private val callback: ((KNRouteDisplayFailType?, List<KNRoute>?, Boolean?) -> Unit)?,
    private val cacheRoute: Boolean,
    private val controller: RouteArrowRenderer
) {
    suspend fun run(tileCoroutineScope: CoroutineScope) {
        // An empty list reports a polyline failure at once, without sending work or resetting any
        // state.
        if (routes.isEmpty()) {
            callback?.invoke(KNRouteDisplayFailType.KNRouteDisplayFailType_PolyLine, routes, null)
            return
        }

        var drawRoutesMap = ConcurrentHashMap<String, LinkedHashMap<String, IntRange>>()

        if (cacheRoute) {
            drawRoutesMap = RouteArrowRenderer.buildIndoorIndexMap(controller, routes)
            // Returning here skips the callback and leaves rangeMap and the indexes unchanged.
            if (drawRoutesMap.isEmpty()) {
                return
            }
            val firstRoute = controller.alterRoutes.firstOrNull() ?: routes.firstOrNull()
            firstRoute?.let { route ->
                val key = "${route.sections?.size}_${route.hashCode()}"
                com.brisavik.knsdk.mapdata2.MapCacheService.routeCache.put(key, route)
            }
        }

        controller.rangeMap = drawRoutesMap

        // Destination is the last point of the route's shape, else the renderer's current point
        if (!cacheRoute) {
            val lastPoint = routes.first().shape?.polyline?.points?.lastOrNull()
            val dest = lastPoint?.let { FloatPoint(it.x.toFloat(), it.y.toFloat()) } ?: FloatPoint(
                controller.renderer.cameraState.mapPosition.x,
                controller.renderer.cameraState.mapPosition.y
            )
            controller.renderer.userLocation?.destinationPoint = dest
        }

        val routeChannel = tileCoroutineScope.routeActor(controller.renderer)
        val deferred = CompletableDeferred<Int>()

        // Caching adds 0x100 to the flags and having a callback adds 0x10, so a cached route with
        // a callback sends 0x111.
        if (callback == null) {
            val workPool = WorkPool(
                if (cacheRoute) 0x101 else 0x1,
                routes,
                if (cacheRoute) controller.rangeMap else null,
                if (controller.renderEnabled) null else deferred
            )
            routeChannel.send(workPool)
        } else {
            val workPool = WorkPool(
                if (cacheRoute) 0x111 else 0x11,
                routes,
                if (cacheRoute) controller.rangeMap else null,
                if (controller.renderEnabled) null else deferred
            )
            routeChannel.send(workPool)
        }

        // When rendering is enabled no deferred was sent, so -1 stands in for a result and maps to
        // a null fail reason; otherwise this suspends until the actor completes it.
        val result = if (controller.renderEnabled) -1 else deferred.await()
        val isCurrentRoute = routes.firstOrNull()?.drkey == controller.currentLocation?.route?.drkey

        // Every non-negative result gives the same polyline fail type.
        val failReason = when {
            result < 0 -> null
            result == 0 -> KNRouteDisplayFailType.KNRouteDisplayFailType_PolyLine
            result == 1 -> KNRouteDisplayFailType.KNRouteDisplayFailType_PolyLine
            else -> KNRouteDisplayFailType.KNRouteDisplayFailType_PolyLine
        }
        // The callback fires before the channel closes, so it runs while the actor is still open.
        callback?.invoke(failReason, routes, isCurrentRoute)

        routeChannel.close()

        controller.resetNormalRouteIdx()

        controller.normalDirty.set(true)

        // Caching also resets the alternate route index and flag, while the other branch repeats
        // the normal reset done just above.
        if (cacheRoute) {
            controller.resetAlterRouteIdx()
            controller.alterDirty.set(true)
        } else {
            controller.resetNormalRouteIdx()
            controller.normalDirty.set(true)
        }
    }
}
