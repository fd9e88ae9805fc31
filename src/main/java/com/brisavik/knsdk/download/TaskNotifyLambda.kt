/*
 * Queues the MeshTileAltEntry in sweepQueueE under its index and cacheKey. A null task throws only
 * when the queue exists, since the safe call otherwise skips its arguments.
 */
package com.brisavik.knsdk.download

import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.mapdata2.MapCacheService

internal class TaskNotifyLambda(val task: MeshTileAltEntry?) {
    suspend operator fun invoke(){
        MapCacheService.dataSource.sweepQueueE?.add(task!!.index,task,task!!.cacheKey)
    }
}
