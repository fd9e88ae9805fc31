/*
 * Builds a KNMapParkingLot from the cached tile entry for one lot index and passes it to a
 * callback. When no entry is cached, the callback gets null.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLot
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLotFloor
import com.brisavik.knsdk.parking.MeshCacheManager

internal class ParkingLotLoader(
    private val meshCacheManager: MeshCacheManager,
    private val lotIndex: Int,
    private val callback: ((KNMapParkingLot?) -> Unit)
) : (Boolean) -> Unit {
    /**
     * The boolean argument is ignored, so the result depends only on what the cache holds at call
     * time.
     */
    override fun invoke(p1: Boolean) {
        val lot = meshCacheManager.tilesByKey[lotIndex]
        if (lot == null) {
            callback.invoke(null)
            return
        }

        val floors = lot.floorInfos.map { floor ->
            KNMapParkingLotFloor(
                floor.minScale < 0f,
                floor.name,
                floor.areasByName
            ).apply {
                floorIdx = floor.minScale
                refIdx = floor.groupId
            }
        }

        callback.invoke(KNMapParkingLot(lot.name, lotIndex, lot.boundaryPoints, floors))
    }
}
