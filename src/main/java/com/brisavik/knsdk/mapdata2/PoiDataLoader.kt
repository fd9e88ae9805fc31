/*
 * Drains five cache sweep queues into the current main database and reports the lists those writes
 * return to a callback, running in the caller's coroutine context. It snapshots each queue and
 * drops the matching keys from MapLoader2's index maps. It writes items marked 1 through
 * saveMeshes and items marked 2 through updateMeshVersions, then clears every queue, so anything
 * enqueued after the snapshot is cleared without being written.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.state2.MapSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class PoiDataLoader(
    private val callback: (ArrayList<ArrayList<*>>) -> Unit,
) {

    suspend fun CoroutineScope.load() {
        withContext(coroutineContext) {
            PoiDataFetcher(callback).fetch()
        }
    }

    class PoiDataFetcher(
        private val callback: (ArrayList<ArrayList<*>>) -> Unit,
    ) {

        suspend fun fetch() {
            val cacheService = MapCacheService.dataSource
            // A missing queue counts as empty, so its loops and filters do nothing.
            val meshItemsB = cacheService.sweepQueueB?.getAllValues() ?: emptyList()
            val meshItemsE = cacheService.sweepQueueE?.getAllValues() ?: emptyList()
            val meshItemsC = cacheService.sweepQueueC?.getAllValues() ?: emptyList()
            val meshItemsF = cacheService.sweepQueueF?.getAllValues() ?: emptyList()
            val meshItemsD = cacheService.sweepQueueD?.getAllValues() ?: emptyList()

            for (item in meshItemsB) {
                MapLoader2.levelIndexes.remove(item.zoom)
            }
            for (item in meshItemsE) {
                MapLoader2.levelIndexesAlt.remove(item.zoom)
            }
            for (item in meshItemsC) {
                MapLoader2.tileIndexes.remove(item.size)
            }
            for (item in meshItemsD) {
                MapLoader2.tileIndexesAlt.remove(item.size)
            }
            for (item in meshItemsD) {
                MapLoader2.pendingIndexes.remove(item.size)
            }

            // Only Korean selects text_ko; every other language uses text_en, which becomes the
            // second table name passed to both database calls.
            val type =
                when (MapSettings.language) {
                    KNLanguageType.KNLanguageType_KOREAN -> "text_ko"
                    else -> "text_en"
                }
            val tableNames = arrayOf("geometry", type, "poi_icon", "traffic", "parking")

            // The B, F and E items are split by hitCount and the C and D items by expireTime;
            // items with any other value go into neither pass but are still cleared below.
            val filteredB1 = meshItemsB.filterTo(ArrayList()) { it.hitCount == 1 }
            val filteredF1 = meshItemsF.filterTo(ArrayList()) { it.hitCount == 1 }
            val filteredE1 = meshItemsE.filterTo(ArrayList()) { it.hitCount == 1 }
            val filteredC1 = meshItemsC.filterTo(ArrayList()) { it.expireTime == 1 }
            val filteredD1 = meshItemsD.filterTo(ArrayList()) { it.expireTime == 1 }
            // A null main database makes deletedIds1 null, which the check below treats as empty.
            val deletedIds1 = MapLoader2.currentMainDb?.saveMeshes(tableNames, filteredB1, filteredF1, filteredE1, filteredC1, filteredD1)

            val filteredB2 = meshItemsB.filterTo(ArrayList()) { it.hitCount == 2 }
            val filteredF2 = meshItemsF.filterTo(ArrayList()) { it.hitCount == 2 }
            val filteredE2 = meshItemsE.filterTo(ArrayList()) { it.hitCount == 2 }
            val filteredC2 = meshItemsC.filterTo(ArrayList()) { it.expireTime == 2 }
            val filteredD2 = meshItemsD.filterTo(ArrayList()) { it.expireTime == 2 }
            val deletedIds2 = MapLoader2.currentMainDb?.updateMeshVersions(tableNames, filteredB2, filteredF2, filteredE2, filteredC2, filteredD2)

            // When either list is non-empty, the callback gets exactly two entries: the save
            // result, then the update result, with an empty list in place of a null or empty one.
            // For example, deletedIds1 null and deletedIds2 [7] gives [[], [7]]. Otherwise it gets
            // an empty list.
            if (!deletedIds1.isNullOrEmpty() || !deletedIds2.isNullOrEmpty()) {
                val result = ArrayList<ArrayList<*>>()
                if (!deletedIds1.isNullOrEmpty()) {
                    result.add(deletedIds1)
                } else {
                    result.add(arrayListOf<Any>())
                }
                if (!deletedIds2.isNullOrEmpty()) {
                    result.add(deletedIds2)
                } else {
                    result.add(arrayListOf<Any>())
                }
                callback(result)
            } else {
                callback(ArrayList())
            }

            // Clearing runs only after the callback returns.
            MapCacheService.dataSource.sweepQueueB?.clear()
            MapCacheService.dataSource.sweepQueueE?.clear()
            MapCacheService.dataSource.sweepQueueC?.clear()
            MapCacheService.dataSource.sweepQueueF?.clear()
            MapCacheService.dataSource.sweepQueueD?.clear()
        }
    }
}
