/*
 * Runs after an earlier step succeeds and reads the "attribute" resources 3000 and 12000 from the
 * store. It parses them into the shared parking map source and style set, then builds a mesh cache
 * centred on the driving map's bounds. It then attaches a mesh-loading listener, creates a new
 * parking lot manager on KNSDK and refills that manager's metadata list from the parsed lots. An
 * error from the earlier step is passed through unchanged, while a missing blob reports error().
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.map.MapParkingInfo
import com.brisavik.knsdk.map.knmaploader.parking.idl.KNParkingLotManager
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNParkingLotMetaData
import com.brisavik.knsdk.parking.MeshCacheManager
import com.brisavik.knsdk.parking.ParkingOccupyInfoManager
import com.brisavik.knsdk.scene.StyleDataParser
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.state2.ManagerHolder
import com.brisavik.knsdk.state2.MapSettings

internal class ParkingMetaLoader(
    private val repository: MapDataStore,
    private val callback: ((KNError?) -> Unit)?,
) : (KNError?) -> Unit { 
    override fun invoke(error: KNError?) {
        if (error != null) {
            callback?.invoke(error)
            return
        }

        val parkingData =
            repository.readResource("attribute", 3000)
                ?.get("data") as? ByteArray
        val parkingRegionData =
            repository.readResource("attribute", 12000)
                ?.get("data") as? ByteArray

        // Both blobs must be present as byte arrays, otherwise nothing is parsed or replaced.
        if (parkingData == null || parkingRegionData == null) {
            callback?.invoke(error())
            return
        }

        val currentMapInfo = repository.driveMapInfo
        // Without driving map bounds all parsing and setup is skipped, yet the callback below
        // still receives null as success.
        currentMapInfo?.bounds?.let { mbr ->
            val reader = BigEndianReader(parkingData)
            MapSettings.mapSource =
                MapParkingInfo.PARSER.parseReader(reader) as MapParkingInfo
            ManagerHolder.trafficManager = StyleDataParser.parseStyleSet(parkingRegionData)

            val centerPoint =
                FloatPoint(mbr.centerX(), mbr.centerY())
            val mapParam = MapSettings.mapSource!!
            val region = ManagerHolder.trafficManager!!
            repository.mapDataSet = MeshCacheManager(mapParam, region, centerPoint)
            // The occupancy manager is created only once and kept on later runs.
            if (repository.mapLoader == null) {
                repository.mapLoader = ParkingOccupyInfoManager()
            }

            val mapDataSet = repository.mapDataSet
            if (mapDataSet != null) {
                // The listener gets the same bounds that centred the mesh cache.
                mapDataSet.listener = ParkingMeshLoader(repository, mapDataSet, mbr)
            }

            val sdk = KNSDK
            sdk.parkingLotManager = KNParkingLotManager()

            val dataList =
                mapParam.parkingLotInfos
            // This returns from the let block only, so the success callback at the end still runs.
            val manager = sdk.parkingLotManager ?: return@let
            val metaDatas = manager.metaDatas
            // Clearing and refilling happen under the list's lock as a single step.
            synchronized(metaDatas) {
                metaDatas.clear()
                dataList.forEach { data ->
                    metaDatas.add(KNParkingLotMetaData(data.name, data.id))
                }
            }
        }

        callback?.invoke(null)
    }
}
