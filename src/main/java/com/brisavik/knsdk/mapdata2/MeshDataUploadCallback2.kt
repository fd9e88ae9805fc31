/*
 * Completion callback that, once invoked, starts a background traffic load for its stored route
 * tile entries through MapCacheService.meshSink. The error argument is not read, and nothing
 * happens when no sink is registered.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.map.knmaploader.worker.manager.trafficLoad
import com.brisavik.knsdk.state2.MapSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MeshDataUploadCallback2(meshData: ArrayList<RouteTileEntry>) :
    Function1<KNError?, Unit> {
    val meshData: ArrayList<RouteTileEntry>

    init {
        this.meshData = meshData
    }

    override fun invoke(p1: KNError?) {
        val loadCallback = MapCacheService.meshSink
        if (loadCallback != null) {
            val routeTileEntry = this.meshData
            // MapSettings.ctlMapUrl must be set before invocation, because the !! throws
            // otherwise.
            val ctlMapURL = MapSettings.ctlMapUrl!!
            // Loads the mesh data in the background.
            CoroutineScope(CoroutineDispatchers.dispatcher()).launch {
                trafficLoad(routeTileEntry, loadCallback, ctlMapURL)
            }
        }
    }
}
