/*
 * Sends a single work item with code 258 to the renderer's route actor, tagged with a caller stack
 * frame, then closes the actor and returns the result of close.
 */
package com.brisavik.knsdk.mapview

import com.brisavik.knsdk.geometry.WorkPool
import com.brisavik.knsdk.geometry.routeActor
import kotlinx.coroutines.CoroutineScope

internal suspend fun AbstractMapRenderer.removeIndoorRoute(scope: CoroutineScope): Boolean {
    return scope.routeActor(this).run {
        send(
            WorkPool<Any, Any>(
                258,
                obj = "removeAllIndoorRoute()_${Thread.currentThread().stackTrace[4]}"
            )
        )
        close()
    }
}
