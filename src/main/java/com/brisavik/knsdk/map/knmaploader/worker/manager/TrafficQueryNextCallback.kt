/*
 * Advances a traffic loading chain. Each call marks the finished entry DONE in the shared query
 * filter, removes that entry from the shared list and asks the loader to load the rest with the
 * same completion callback.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService

internal class TrafficQueryNextCallback(
  private val item: RouteTileEntry,
  private val items: ArrayList<RouteTileEntry>,
  private val loader: TileLoader,
  private val cacheKey: String,
  private val onComplete: ((KNError?) -> Unit)?,
) : (KNError?) -> Unit {

  override fun invoke(error: KNError?) {
    MapCacheService.queryFilter.putStepTimed(KNQueryFilter.QueryType.TRAFFIC, item.index, item.cacheKey, KNQueryFilter.QueryStep.DONE)
    if (items.isNotEmpty()) {
      items.remove(item)
      loader.loadTraffic(items, cacheKey, onComplete)
    } else {
      // The chain ends here only when the list was already empty on arrival, and the incoming
      // error is dropped.
      onComplete?.invoke(null)
    }
  }
}
