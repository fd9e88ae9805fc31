package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.map.knmaploader.worker.manager.batchTileLoad
import com.brisavik.knsdk.state2.MapSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class MeshCompletionHandler(
    private val completed: Ref.IntRef,
    private val total: Ref.IntRef,
    private val meshData: ArrayList<MeshTileEntry>
) : (KNError?) -> Unit {
    override fun invoke(error: KNError?) {
        // The check uses the count from before this call. The caller reports once per half, an
        // empty half included, so the batch starts on the second call, and a total of -1 never
        // starts it.
        if (completed.element == 1 && total.element != -1) {
            MapCacheService.meshSink?.let { callback ->
                CoroutineScope(CoroutineDispatchers.NetworkDispatchers.nretClient).launch {
                    batchTileLoad(
                        meshData,
                        callback,
                        MapSettings.mapUrl,
                        true
                    )
                }
            }
        }
        // This runs after the check, so every call is counted, including the call that started the
        // batch.
        completed.element++
    }
}
