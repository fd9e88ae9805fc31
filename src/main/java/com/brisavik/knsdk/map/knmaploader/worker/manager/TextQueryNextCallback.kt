/*
 * Advances a text loading chain one entry at a time. Each call marks the finished entry DONE in
 * the shared query filter, removes that entry from the shared list and asks the loader to load
 * what remains with the same completion callback.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService

internal class TextQueryNextCallback(
  private val item: MeshTileAltEntry,
  private val items: ArrayList<MeshTileAltEntry>,
  private val loader: TileLoader,
  private val cacheKey: String,
  private val forceLoad: Boolean,
  private val onComplete: ((KNError?) -> Unit)?,
) : (KNError?) -> Unit {

  override fun invoke(error: KNError?) {
    MapCacheService.queryFilter.putStepTimed(KNQueryFilter.QueryType.TEXT, item.index, item.cacheKey, KNQueryFilter.QueryStep.DONE)
    if (items.isNotEmpty()) {
      items.remove(item)
      loader.loadText(items, cacheKey, forceLoad, onComplete)
    } else {
      // This point is reached only when the list was already empty on arrival, and the incoming
      // error is not passed on.
      onComplete?.invoke(null)
    }
  }
}
