/*
 * Turns a three-argument load result into per-mesh traffic requests on a MeshCacheManager, then
 * signals onComplete. Each key of the data map becomes one requestMeshes call on meshCachesE,
 * using the matching cache list, or an empty list when that key is absent.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager

internal class TrafficMeshLoadCallback(onComplete: Function1<KNError?, Unit>, meshManager: MeshCacheManager) :
    Function3<KNError?, HashMap<Int, MutableList<Any?>?>, HashMap<Int, MutableList<Any?>?>, Unit> {
    private val onComplete: Function1<KNError?, Unit>
    private val meshManager: MeshCacheManager

    init {
        this.onComplete = onComplete
        this.meshManager = meshManager
    }

    override fun invoke(
        error: KNError?,
        dataMap: HashMap<Int, MutableList<Any?>?>, cacheMap: HashMap<Int, MutableList<Any?>?>
    ) {
        for (meshIndex in dataMap.keys) {
            MeshCacheManager.requestMeshes(
                this.meshManager,
                meshIndex,
                this.meshManager.meshCachesE,
                cacheMap.get(meshIndex) ?: listOf<String>(),
                dataMap.get(meshIndex),
                KNQueryFilter.QueryType.TRAFFIC
            )
        }
        // onComplete receives null here, after the loop has issued every request.
        this.onComplete.invoke(null)
    }
}
