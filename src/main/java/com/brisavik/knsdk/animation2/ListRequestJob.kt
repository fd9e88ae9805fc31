/*
 * Sends request 52 to the renderer's route actor, suspends until the reply arrives, closes the
 * actor and returns the reply cast to ArrayList.
 */
package com.brisavik.knsdk.animation2

import com.brisavik.knsdk.geometry.WorkPool
import com.brisavik.knsdk.geometry.routeActor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope

internal suspend fun RouteArrowRenderer.listRequestJob() = coroutineScope <ArrayList<*>>
{
    routeActor(renderer).let { actor ->
        val res = CompletableDeferred<Any>().let {
            actor.send(WorkPool<Any, Any>(52, response = it))
            it.await()
        }
        actor.close()
        res as ArrayList<*>
    }
}
