/*
 * Passes a non-empty list of route tile entries to the loader's traffic load and ignores the
 * outcome.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.RouteTileEntry

internal suspend fun trafficLoad(items: ArrayList<RouteTileEntry>, loader: TileLoader, cacheKey: String) {
  if (items.isEmpty()) return
  loader.loadTraffic(items, cacheKey, TrafficLoadDoneCallback)
}
