/*
 * Swaps in one fresh MeshCacheManager as both the cache store and the data source, so the two
 * fields share a single new instance.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapcache.MeshCacheManager
import kotlin.jvm.internal.Lambda

object CacheResetAction : Lambda<Any?>(1), Function1<Any?, Any?> {
        override fun invoke(p1: Any?): Any? {
            val error = p1 as KNError?
            val manager = MeshCacheManager()
            MapCacheService.cacheStore = manager
            MapCacheService.dataSource = manager
            return Unit
        }
    }
