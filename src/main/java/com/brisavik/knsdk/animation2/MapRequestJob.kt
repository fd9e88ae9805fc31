/*
 * Sends request 51 to the renderer's route actor, suspends until it replies, closes the actor and
 * returns the reply cast to HashMap.
 */
package com.brisavik.knsdk.animation2

import com.brisavik.knsdk.geometry.WorkPool
import com.brisavik.knsdk.geometry.routeActor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope

internal suspend fun RouteArrowRenderer.mapRequestJob() = coroutineScope <HashMap<*, *>>
{
    routeActor(renderer).let { actor ->
        val res = CompletableDeferred<Any>().let {
            actor.send(WorkPool<Any, Any>(51, response = it))
            it.await()
        }
        actor.close()
        res as HashMap<*, *>
    }
}
