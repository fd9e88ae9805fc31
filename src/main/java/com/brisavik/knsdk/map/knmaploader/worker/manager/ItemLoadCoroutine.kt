/*
 * Sends a non-empty list of image cache entries to the loader's parking load and ignores its
 * completion result.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.ImageCacheEntry

internal suspend fun itemLoad(items: ArrayList<ImageCacheEntry>, loader: TileLoader, cacheKey: String) {
  if (items.isEmpty()) return
  items.forEach {
  }
  loader.loadParking(items, cacheKey, ItemLoadDoneCallback)
}
