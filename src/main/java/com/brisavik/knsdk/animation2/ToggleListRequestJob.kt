/*
 * Sends request 4 when alter is set, or 3 otherwise, to the route actor, suspends for the reply,
 * closes the actor and returns the reply as a List.
 */
package com.brisavik.knsdk.animation2

import com.brisavik.knsdk.geometry.WorkPool
import com.brisavik.knsdk.geometry.routeActor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope

internal suspend fun RouteArrowRenderer.toggleListRequestJob(alter: Boolean) = coroutineScope <List<*>>
{
    routeActor(renderer).let { actor ->
        val res = CompletableDeferred<Any>().let {
            actor.send(WorkPool<Any, Any>(if (alter) 4 else 3, response = it))
            it.await()
        }
        actor.close()
        // A reply of any other type throws ClassCastException here.
        res as List<*>
    }
}
