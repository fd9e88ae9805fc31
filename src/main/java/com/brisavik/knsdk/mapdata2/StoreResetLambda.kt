/*
 * Ignores the error and creates one new MeshCacheManager, which becomes both MapCacheService's
 * cacheStore and its dataSource.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapcache.MeshCacheManager

object StoreResetLambda : (KNError?) -> Unit {
    override fun invoke(error : KNError?) {
        MeshCacheManager().also {
            MapCacheService.cacheStore = it
            MapCacheService.dataSource = it
        }
    }
}
