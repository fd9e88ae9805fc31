/*
 * Queues the ImageCacheEntry in sweepQueueD under its index and cacheKey. A null task throws only
 * when the queue exists, since the safe call otherwise skips its arguments.
 */
package com.brisavik.knsdk.download

import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.mapdata2.MapCacheService

internal class ResultNotifyLambda(val task: ImageCacheEntry?) {
    suspend operator fun invoke(){
        MapCacheService.dataSource.sweepQueueD?.add(task!!.index,task,task!!.cacheKey)
    }
}
