/*
 * Sends request 81 when alter is set, or 80 otherwise, with flag as the payload, to the route
 * actor and waits for a reply that is then discarded.
 */
package com.brisavik.knsdk.animation2

import com.brisavik.knsdk.geometry.WorkPool
import com.brisavik.knsdk.geometry.routeActor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope

internal suspend fun RouteArrowRenderer.flagStatusRequestJob(alter: Boolean, flag: Int) = coroutineScope {
    routeActor(renderer).let { actor ->
        CompletableDeferred<Any>().also {
            actor.send(WorkPool<Any, Any>(if (alter) 81 else 80, obj = flag, response = it))
            it.await()
        }
        actor.close()
    }

    // The side's update flag is set only after the actor has replied.
    if(alter) {
        alterNeedsUpdate = true
    }
    else {
        normalNeedsUpdate = true
    }
}
