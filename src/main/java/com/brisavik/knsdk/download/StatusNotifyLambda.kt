/*
 * Queues the MeshTileEntry in sweepQueueB under its index and cacheKey. A null task throws only
 * when the queue exists, since the safe call otherwise skips its arguments.
 */
package com.brisavik.knsdk.download

import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.mapdata2.MapCacheService

internal class StatusNotifyLambda(val task: MeshTileEntry?) {
    suspend operator fun invoke(){
        MapCacheService.dataSource.sweepQueueB?.add(task!!.index,task,task!!.cacheKey)
    }
}
