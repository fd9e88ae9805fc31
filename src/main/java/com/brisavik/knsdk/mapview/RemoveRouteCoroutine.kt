/*
 * Sends one remove-all-routes work item with code 2, labelled with a caller stack frame, to the
 * renderer's route actor, then closes the actor and returns close's result.
 */
package com.brisavik.knsdk.mapview

import com.brisavik.knsdk.geometry.WorkPool
import com.brisavik.knsdk.geometry.routeActor
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.removeRouteCoroutine(rendering: AbstractMapRenderer): Boolean {
    val requesterJob = routeActor(rendering)
    requesterJob.send(WorkPool<Any, Any>(2, obj = "removeAllRoute()_" + Thread.currentThread().stackTrace[4]))
    return requesterJob.close()
}
