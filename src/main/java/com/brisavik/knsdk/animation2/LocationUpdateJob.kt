/*
 * Both branches run the same two steps: the alter branch uses the alter fields and request 289,
 * and the normal branch uses the normal fields and request 33.
 */
package com.brisavik.knsdk.animation2

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.geometry.WorkPool
import com.brisavik.knsdk.geometry.routeActor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope

// Stores the visible user position as start point, then asks the route actor to update and waits for it.
internal suspend fun RouteArrowRenderer.locationUpdateJob(alter: Boolean) = coroutineScope <Boolean>
{
    if (alter) {
        // Locks on the end-point object while replacing the start point, so it excludes only code
        // that synchronizes on that same end point.
        synchronized(alterEndPoint) {
            // When the location is null or hidden, the old start point stays, and the request is
            // still sent.
            if (renderer.userLocation?.isVisible == true) {
                // Copies x and y into a new FloatPoint instead of keeping the coordinate object.
                alterStartPoint = FloatPoint(renderer.userLocation!!.coordinate.x, renderer.userLocation!!.coordinate.y)
            }
        }
        routeActor(renderer).let { actor ->
            CompletableDeferred<Any>().also {
                actor.send(WorkPool<Any, Any>(289, response = it))
                it.await()
            }
            actor.close()
        }
    }
    else {
        synchronized(normalEndPoint) {
            if (renderer.userLocation?.isVisible == true) {
                normalStartPoint = FloatPoint(renderer.userLocation!!.coordinate.x, renderer.userLocation!!.coordinate.y)
            }
        }
        routeActor(renderer).let { actor ->
            CompletableDeferred<Any>().also {
                actor.send(WorkPool<Any, Any>(33, response = it))
                it.await()
            }
            actor.close()
        }
    }
}
