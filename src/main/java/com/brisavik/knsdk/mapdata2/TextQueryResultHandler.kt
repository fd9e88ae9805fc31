/*
 * Takes a text query result as a Pair of two lists and issues a TEXT mesh request for the fixed
 * serial into the manager's meshCachesD. The first list goes in the position where the geo
 * handlers pass cached entries, and the second where they pass query keys. If either part is null
 * or not a List, its cast fails.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager
import kotlin.jvm.internal.Lambda

class TextQueryResultHandler(
    private val manager: MeshCacheManager,
    private val serial: Int
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val pair = p1 as Pair<*, *>
        val firstList = pair.first as List<*>
        val secondList = pair.second as List<*>

        val target = manager
        MeshCacheManager.requestMeshes(
            target,
            serial,
            manager.meshCachesD,
            firstList,
            secondList,
            KNQueryFilter.QueryType.TEXT
        )
        return Unit
    }
}
