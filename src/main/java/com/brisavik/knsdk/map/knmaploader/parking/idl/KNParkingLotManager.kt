/*
 * Forwards parking lot requests to the map engine held by KNSDK.mapManager and passes each
 * caller's callback straight through, so results arrive however and whenever the engine delivers
 * them.
 */
package com.brisavik.knsdk.map.knmaploader.parking.idl

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLot
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNParkingLotMetaData
import java.util.Date

class KNParkingLotManager {
    /**
     * Identity hash of this manager, which both availability requests pass to the engine.
     */
    val instanceHash = System.identityHashCode(this)
    var metaDatas: ArrayList<KNParkingLotMetaData> = ArrayList()

    fun requestParkingLot(
        parkingLotId: Int,
        complete: (KNMapParkingLot?) -> Unit
    ) {
        // With no manager or engine, the callback runs at once with null, so the caller still gets
        // an answer.
        if (KNSDK.mapManager == null || KNSDK.mapManager?.mapEngine == null) {
            complete(null)
            return
        }

        KNSDK.mapManager?.mapEngine?.loadParkingLots(parkingLotId, complete)
    }

    fun requestParkingLotFloorAreaStates(
        parkingLotId: Int,
        floorName: String,
        complete: (Map<String, Boolean>, Date) -> Unit
    ) {
        // There is no guard here: if mapManager or mapEngine is null, the safe calls skip the
        // request and complete is never invoked.
        KNSDK.mapManager?.mapEngine?.requestAvailabilityStatus(parkingLotId, floorName, instanceHash, complete)
    }

    fun requestParkingLotFloorsAreaStates(
        parkingLotId: Int,
        floorNames: List<String>,
        complete: (Map<String, Map<String, Boolean>>, Date) -> Unit
    ) {
        KNSDK.mapManager?.mapEngine?.requestAvailabilityStatusBatch(
            parkingLotId,
            floorNames,
            instanceHash,
            complete
        )
    }
}
