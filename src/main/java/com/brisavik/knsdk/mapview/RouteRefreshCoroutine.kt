/*
 * Recomputes the floor index on the parking-sorter dispatcher, then reports the frame index,
 * selected index and tag and requests a render update.
 */
package com.brisavik.knsdk.mapview

import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal suspend fun refreshRoute(
    callback: (Int, Int, String?) -> Unit,
    renderer: AbstractMapRenderer
) {
    withContext(CoroutineScope(CoroutineDispatchers.getParkingSorterPool()).coroutineContext) {
        updateFloorIndex(renderer)
    }

    // This runs only after withContext has returned, so the floor update has already finished.
    callback.invoke(renderer.frameIndex, renderer.selectedIndex, renderer.tag)
    renderer.renderUpdateCommand?.onUpdateRenderer(960)
}
