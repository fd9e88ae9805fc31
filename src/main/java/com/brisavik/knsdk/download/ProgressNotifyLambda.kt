/*
 * Queues the RouteTileEntry in sweepQueueF under its index and cacheKey; nothing happens when that
 * queue is null.
 */
package com.brisavik.knsdk.download

import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.mapdata2.MapCacheService

internal class ProgressNotifyLambda(val task: RouteTileEntry) {
    suspend operator fun invoke(){
        MapCacheService.dataSource.sweepQueueF?.add(task.index,task,task.cacheKey)
    }
}
