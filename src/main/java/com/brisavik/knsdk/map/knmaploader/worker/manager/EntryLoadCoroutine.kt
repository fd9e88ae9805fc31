/*
 * Passes a non-empty list of alternate mesh entries to the loader's text load; an empty list
 * starts nothing.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileAltEntry

internal suspend fun entryLoad(
  items: ArrayList<MeshTileAltEntry>,
  loader: TileLoader,
  cacheKey: String,
  forceLoad: Boolean,
) {
  if (items.isEmpty()) return
  loader.loadText(items, cacheKey, forceLoad, EntryLoadDoneCallback)
}
