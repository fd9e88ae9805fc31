/*
 * For each serial key in dataList, asks MeshCacheManager to request meshes into cache.meshCachesD,
 * passing that key's cacheMap list (or an empty list when absent) and its data list, with the TEXT
 * query type. Completion is then reported through onComplete.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager

class CacheFillCallback(private val onComplete: (KNError?) -> Unit, private val cache: MeshCacheManager) :
        ((KNError?, HashMap<Int, List<*>?>, HashMap<Int, List<*>>) -> Unit) {
        override fun invoke(
                rq: KNError?,
                dataList: HashMap<Int, List<*>?>,
                cacheMap: HashMap<Int, List<*>>
        ) {
                dataList.keys.forEach { serial ->
                        MeshCacheManager.requestMeshes(
                                cache,
                                serial,
                                cache.meshCachesD,
                                cacheMap[serial] ?: emptyList<String>(),
                                dataList[serial],
                                KNQueryFilter.QueryType.TEXT
                        )
                }
                // onComplete always receives null here, once every key has been handed to
                // requestMeshes.
                onComplete.invoke(null)
        }
}
