/*
 * Queues the ImageCacheEntry in sweepQueueD under its index and cacheKey, but only when its data
 * exists and is longer than 10 bytes.
 */
package com.brisavik.knsdk.download

import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.mapdata2.MapCacheService

internal class PayloadNotifyLambda(val task: ImageCacheEntry) {
    suspend operator fun invoke(){
        task.data?.let{
            if(it.size > 10){
                MapCacheService.dataSource.sweepQueueD?.add(task.index,task,task.cacheKey)
            }
        }
    }
}
