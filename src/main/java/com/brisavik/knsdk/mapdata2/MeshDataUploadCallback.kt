package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.map.knmaploader.worker.manager.itemLoad
import com.brisavik.knsdk.state2.MapSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts loading the given mesh data from the parking lot url once the request completes.
 * @param meshDataList List of mesh data to process
 */
class MeshDataUploadCallback(
    private val meshDataList: ArrayList<ImageCacheEntry>
) : Function1<KNError?, Unit> {

    /**
     * The error p1 is ignored; loading starts even after a failed request.
     */
    override fun invoke(p1: KNError?) {
        // Without a meshSink, nothing is launched and meshDataList is not loaded.
        MapCacheService.meshSink?.let { sink ->
            val cdnUrl = MapSettings.parkinglotUrl
            // The url is read before launch, so the coroutine uses its value at callback time.
            CoroutineScope(CoroutineDispatchers.NetworkDispatchers.nretClient).launch {
                itemLoad(
                    meshDataList,
                    sink,
                    cdnUrl
                )
            }
        }
    }
}
