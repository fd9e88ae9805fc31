/*
 * Runs the loader's map info load, passing onError through as its error callback.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.mapdata2.MapLoader2.MapDataLoader
import com.brisavik.knsdk.common.objects.KNError

internal class ReloadCacheJob(
    private val loader: MapDataLoader,
    private val onError: (KNError?) -> Unit
) {
    suspend fun run() {
        loader.loadMapInfo(onError)
    }
}
