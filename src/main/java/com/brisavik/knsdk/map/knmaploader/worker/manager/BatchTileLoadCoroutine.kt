/*
 * Starts one batched geometry load for at most sixteen mesh tiles, using half of the shared
 * dispatcher's concurrency limit and a completion callback that ignores the outcome.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import java.util.LinkedList
import java.util.Queue

internal suspend fun batchTileLoad(
  items: ArrayList<MeshTileEntry>,
  loader: TileLoader,
  cacheKey: String,
  forceLoad: Boolean,
) {
  if (items.isEmpty()) return
  val batch: Queue<MeshTileEntry> = LinkedList()
  // only the first 16 tiles go into the batch
  items.forEachIndexed { index, item ->
    if (index < 16) batch.add(item)
  }
  // Integer division sets the worker count, so a limit of 9 gives 4.
  TileLoader.loadGeometryBatch(loader, CoroutineDispatchers.maxConcurrency / 2, batch, cacheKey, forceLoad, BatchLoadDoneCallback)
}
