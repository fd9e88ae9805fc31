/*
 * Queues the PoiIconEntry in sweepQueueC under its index, with its size as text. It then always
 * reports success to the callback, even when that queue is null.
 */
package com.brisavik.knsdk.download

import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService

internal class ErrorNotifyLambda(val task: PoiIconEntry,val callback: ((KNError?)->Unit)) {
    suspend operator fun invoke(){
        MapCacheService.dataSource.sweepQueueC?.add(task.index,task,task.size.toString())
        callback(null)
    }
}
