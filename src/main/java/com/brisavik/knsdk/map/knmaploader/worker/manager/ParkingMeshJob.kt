/*
 * Runs on whatever coroutine calls it, such as the parking dispatcher launch in
 * MeshWorker.loadParkingMesh; the sweep-queue write is a separate task that caller starts.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapcache.MeshCacheManager
import com.brisavik.knsdk.mapdata2.MapCacheService

/** Decodes a parking entry, stores it in the parking mesh cache and then notifies [function]. */
suspend fun ParkingMeshJob(workDataWithParking: ImageCacheEntry, function: ((KNError?) -> Unit)?) {
  val parkingIcon = MapCacheService.decodeParkingMesh(
    workDataWithParking.size,
    workDataWithParking.data,
  )

  // The decoded icon goes into meshCachesF, keyed by the entry's index and cacheKey.
  MeshCacheManager.requestMesh(
    mapService = MapCacheService.dataSource,
    index = workDataWithParking.index,
    meshCaches = MapCacheService.dataSource.meshCachesF,
    cacheKey = workDataWithParking.cacheKey,
    `object` = parkingIcon,
    queryType = KNQueryFilter.QueryType.PARKING,
  )

  // Reached only after requestMesh returns, and always passes null, so no error is reported
  // through it.
  function?.invoke(null)
}
