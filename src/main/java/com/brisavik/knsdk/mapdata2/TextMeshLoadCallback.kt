/*
 * Turns a three-argument load result into per-mesh text requests on a MeshCacheManager, then
 * signals onComplete. Each key of the data map becomes one requestMeshes call on meshCachesD, with
 * the matching cache list, or an empty list when the cache map lacks that key.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager

internal class TextMeshLoadCallback(onComplete: Function1<KNError?, Unit>, meshManager: MeshCacheManager) :
    Function3<KNError?, HashMap<Int, MutableList<Any?>?>, HashMap<Int, MutableList<Any?>?>, Unit> {
    private val onComplete: Function1<KNError?, Unit>
    private val meshManager: MeshCacheManager

    init {
        this.onComplete = onComplete
        this.meshManager = meshManager
    }

    override fun invoke(
        error: KNError?,
        dataList: HashMap<Int, MutableList<Any?>?>, cacheMap: HashMap<Int, MutableList<Any?>?>
    ) {
        // Only keys of the data map are iterated; entries present only in cacheMap are ignored.
        for (meshIndex in dataList.keys) {
            MeshCacheManager.requestMeshes(
                this.meshManager,
                meshIndex,
                this.meshManager.meshCachesD,
                cacheMap.get(meshIndex) ?: listOf<String>(),
                dataList.get(meshIndex),
                KNQueryFilter.QueryType.TEXT
            )
        }
        // Completion is reported with the load error, if any, after every mesh is requested.
        onComplete.invoke(error)
    }
}
