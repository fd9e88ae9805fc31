/*
 * Passes a non-empty list of POI icon entries to the loader's texture load and ignores the
 * outcome.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.PoiIconEntry

internal suspend fun listLoad(items: ArrayList<PoiIconEntry>, loader: TileLoader, cacheKey: String) {
  if (items.isEmpty()) return
  loader.loadTextures(items, cacheKey, ListLoadDoneCallback)
}
