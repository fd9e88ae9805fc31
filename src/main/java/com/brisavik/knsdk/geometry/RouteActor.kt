/*
 * Serialises changes to a renderer's route state through one actor, which reads WorkPool requests
 * from its channel and handles them one at a time. Route requests hand routes to the renderer and,
 * for outdoor routes, rebuild the colour buffers through buildRouteLines. Query types answer with
 * snapshots or fields of routeRenderer. Colour types expand a flag into colour types through
 * colorTypes and run an update task that receives the response. Every other branch completes the
 * request's deferred, when one is given, so waiting callers resume.
 */
package com.brisavik.knsdk.geometry

import android.util.SparseArray
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.sync.Mutex
import kotlin.jvm.internal.Ref

/** Serialises the colour writes into the route buffers. */
internal val lock = Mutex()

/**
 * Writes the theme colours of the given colour types into the route colour buffers: marked writes
 * those of the indoor routes, else those of the outdoor ones. The response gets true when done.
 */
internal suspend fun updateRoutes(renderer: AbstractMapRenderer, marked: Boolean, types: List<Any?>, response: CompletableDeferred<Any?>?) {
    val info = WorkPool(0, types, null, response)
    // Non-Int entries in types are dropped before the appliers see them.
    val indices = types.filterIsInstance<Int>().toIntArray()
    // marked picks RouteColorApplier2, which is run directly; otherwise RouteColorApplier is
    // invoked. Each gets a callback built around info.
    if (marked) RouteColorApplier2(renderer, CompleteDeferredCallback(info), indices).run()
    else RouteColorApplier(renderer, ErrorCompleteCallback(info), indices)()
}

/**
 * Builds the line colour buffers of the outdoor routes (RouteBufferBuilder), the main route under
 * id 0; the points of links drawn indoors are left out.
 */
private fun buildRouteLines(renderer: AbstractMapRenderer, routes: List<KNRoute>) {
    val repository = renderer.routeRepository
    // All three collections are cleared first, so an empty route list leaves no outdoor buffers;
    // type 2 relies on this to remove them.
    repository.colorIndexRanges.clear()
    repository.fillColorBuffers.clear()
    repository.borderColorBuffers.clear()
    // The id is the route's position in the list, so a route without a polyline is skipped but
    // still uses up its id.
    routes.forEachIndexed { id, route ->
        val shape = route.polyline?.polyline ?: return@forEachIndexed
        val indoorPoints = SparseArray<Int>()
        // Each non-drawn link marks point indices link.cost through link.width, inclusive; when
        // cost is above width, the range is empty.
        route.links?.filterNot(::isDrawableLink)?.forEach { link -> for (i in link.cost..link.width) indoorPoints.put(i, i) }
        // Every builder gets fresh refs and lists, so no state carries over between routes; the
        // last Int ref starts at the final point index.
        RouteBufferBuilder(
            renderer, Ref.IntRef(), id, ArrayList(), ArrayList(), shape.points.size, Ref.IntRef(), Ref.IntRef(), Ref.IntRef(),
            Ref.FloatRef(), Ref.FloatRef(), Ref.FloatRef(), shape, indoorPoints, Ref.IntRef(), Ref.FloatRef(), route, Ref.FloatRef(),
            Ref.IntRef().apply { element = shape.points.size - 1 }, false, FloatArray(3), FloatArray(3),
            repository.getRouteTheme(false), renderer.routeRenderer.routeColorTheme.helper
        ).build()
    }
}

/**
 * The colour types a flag names: a type 0..13 alone, or type + 20 for a group (20 the lines, 21
 * the strokes, 22 the alternative route, any other all of them).
 */
private fun colorTypes(flag: Int): List<Any?> = when (flag) {
    in 0..13 -> listOf(flag)
    // For example, flag 20 gives [0, 2, 4, 6, 8, 10] and 21 gives [1, 3, 5, 7, 9, 11]; flag 5
    // gives [5], and 14 or -1 give all 14 types.
    20 -> (0..10 step 2).toList()
    21 -> (1..11 step 2).toList()
    22 -> listOf(12, 13)
    else -> (0..13).toList()
}

/**
 * The route actor: one request at a time against the renderer's route layer. Types: 0x1 routes to
 * show (0x100 set: indoor routes; 0x10: a caller waits), 2 and 0x102 remove all outdoor or
 * indoor routes, 3/4 the normal and alternative routes, 33/0x121 the location moved for the normal
 * and alternative line, 35/36 the route vertices by index and in order, 51 the vertex map, 52 the
 * border vertices, 80/81 a colour flag (obj) for the outdoor and indoor routes.
 */
@OptIn(ObsoleteCoroutinesApi::class)
fun CoroutineScope.routeActor(renderer: AbstractMapRenderer): SendChannel<WorkPool<*, *>> = actor {
    // The loop ends when the channel closes, and each request is fully handled before the next one
    // is read.
    for (info in channel) {
        @Suppress("UNCHECKED_CAST")
        val response = info.response as CompletableDeferred<Any?>?
        val arrows = renderer.routeRenderer
        when (info.type) {
            // These are 0x1 with or without 0x10 and 0x100; only 0x100 matters below, tested by
            // comparing against it.
            0x1, 0x11, 0x101, 0x111 -> {
                val routes = info.bodyObj.filterIsInstance<KNRoute>()
                renderer.holdRoutes(routes, info.type >= 0x100)
                if (info.type < 0x100) buildRouteLines(renderer, routes)
                // Only a caller that renders nothing waits: no polyline is drawn, and 0 tells it so.
                response?.complete(0)
            }
            2, 0x102 -> {
                renderer.holdRoutes(emptyList(), info.type == 0x102)
                // Only type 2 rebuilds, and it does so with an empty list, which leaves the
                // outdoor buffers cleared.
                if (info.type == 2) buildRouteLines(renderer, emptyList())
                response?.complete(true)
            }
            // toList hands back a copy, so the caller does not see later changes to the route
            // lists.
            3, 4 -> response?.complete(if (info.type == 4) arrows.alterRoutes.toList() else arrows.routes.toList())
            33, 0x121 -> {
                (if (info.type == 33) arrows.normalDirty else arrows.alterDirty).set(true)
                renderer.renderUpdateCommand.onUpdateRenderer(160)
                response?.complete(true)
            }
            35 -> response?.complete(arrows.indexedVertices)
            36 -> response?.complete(arrows.routeVertices)
            51 -> response?.complete(arrows.normalVertexMap)
            // Joins all border vertex lists into one new list, in the map's value order.
            52 -> response?.complete(ArrayList(arrows.borderVertices.values.flatten()))
            // obj must be an Int; any other value throws ClassCastException inside the actor. The
            // response is passed to the task instead of being completed here.
            80 -> UnmarkedColorUpdateTask(renderer, WorkPool(80, colorTypes(info.obj as Int), null, response))()
            // Same as 80, but with the marked task for the indoor routes.
            81 -> MarkedColorUpdateTask(renderer, WorkPool(81, colorTypes(info.obj as Int), null, response))()
            else -> response?.complete(null)
        }
    }
}
