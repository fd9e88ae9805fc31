/*
 * Sends request 4 when alter is set, or 3 otherwise, to the renderer's route actor, awaits the
 * reply, closes the actor and returns the reply cast to List.
 */
package com.brisavik.knsdk.animation2

import com.brisavik.knsdk.geometry.WorkPool
import com.brisavik.knsdk.geometry.routeActor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope

internal suspend fun RouteArrowRenderer.routeListRequestJob(alter: Boolean) = coroutineScope <List<*>>
{
    routeActor(renderer).let { actor ->
        val res = CompletableDeferred<Any>().let {
            actor.send(WorkPool<Any, Any>(if (alter) 4 else 3, response = it))
            it.await()
        }
        actor.close()
        res as List<*>
    }
}
