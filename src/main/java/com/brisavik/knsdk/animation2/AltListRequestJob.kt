/*
 * Sends request 20 when alter is set, or 19 otherwise, to the renderer's route actor, suspends for
 * the reply, closes the actor and returns the reply cast to List.
 */
package com.brisavik.knsdk.animation2

import com.brisavik.knsdk.geometry.WorkPool
import com.brisavik.knsdk.geometry.routeActor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope

internal suspend fun RouteArrowRenderer.altListRequestJob(alter: Boolean) = coroutineScope <List<*>>
{
    routeActor(renderer).let { actor ->
        val res = CompletableDeferred<Any>().let {
            actor.send(WorkPool<Any, Any>(if (alter) 20 else 19, response = it))
            it.await()
        }
        actor.close()
        res as List<*>
    }
}
