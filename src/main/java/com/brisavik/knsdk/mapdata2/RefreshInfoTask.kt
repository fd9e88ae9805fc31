/*
 * Fills the shared MapSettings map data, alternate map data, region and, when enabled, map source
 * from Realm records, then tells the optional callback whether every required value is set. Reads
 * and conversions run on the realmDb dispatcher, and the check and callback run afterwards. A
 * setting is filled only while it is still null.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.camera.MapLevelData
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.camera.MapLevelList
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.convert.MapDataConverter
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.mapdata.BuildingInfo
import com.brisavik.knsdk.mapdata.LevelInfo
import com.brisavik.knsdk.mapdata.MapInfo
import com.brisavik.knsdk.mapdata.MapMeta
import com.brisavik.knsdk.state2.MapSettings
import kotlinx.coroutines.withContext

internal class RefreshInfoTask(private val callback: ((KNError?) -> Unit)?) {

  suspend fun run() {
    // Without an initialized realm nothing is read, so the callback gets a C000 error and run
    // returns early.
    if (RealmCache.realm == null) {
      callback?.invoke(errorWithCode("C000", "Loader is not initialized yet"))
      return
    }

    withContext(CoroutineDispatchers.realmDb) {
      val realm = RealmCache.realm
      // The record with id 0 feeds mapData and the record with id 1000 feeds altMapData; if realm
      // has become null by now, every query yields null.
      val mapInfo: MapInfo? = realm?.where(MapInfo::class.java)?.equalTo("id", 0)?.findFirst()
      val altMapInfo: MapInfo? = realm?.where(MapInfo::class.java)?.equalTo("id", 1000)?.findFirst()
      val mapMeta: MapMeta? = realm?.where(MapMeta::class.java)?.findFirst()
      val buildingInfo: BuildingInfo? = realm?.where(BuildingInfo::class.java)?.findFirst()

      if (MapSettings.mapData == null) {
        // A built result that lacks bounds or levels is dropped, which leaves mapData null and
        // makes the run fail.
        MapSettings.mapData =
            mapInfo?.let { info ->
              MapLevelData().apply {
                bounds = MapDataConverter.toMbr(info.mapCoverage)
                scale = info.mapScale
                // levelCount is the list size narrowed to Short, and a null entry is converted
                // from a default LevelInfo, so three entries give three converted levels.
                levelCount = info.levelInfos.size.toShort()
                levels =
                    Array<MapLevelInfo>(info.levelInfos.size) { idx ->
                      MapDataConverter.toMapLevelInfo(info.levelInfos[idx] ?: LevelInfo())
                    }
              }
            }?.takeIf { it.hasBounds && it.hasLevels() }
      }

      if (MapSettings.altMapData == null) {
        MapSettings.altMapData =
            altMapInfo?.let { info ->
              MapLevelData().apply {
                bounds = MapDataConverter.toMbr(info.mapCoverage)
                scale = info.mapScale
                levelCount = info.levelInfos.size.toShort()
                levels =
                    Array<MapLevelInfo>(info.levelInfos.size) { idx ->
                      MapDataConverter.toMapLevelInfo(info.levelInfos[idx] ?: LevelInfo())
                    }
              }
            }?.takeIf { it.hasBounds && it.hasLevels() }
      }

      if (MapSettings.mapRegion == null) {
        MapSettings.mapRegion =
            mapMeta?.let { meta ->
              MapLevelList().apply {
                bounds = MapDataConverter.toMbr(meta.mapCoverage)
                meta.levelInfos.size
                levels =
                    Array<MapLevelInfo>(meta.levelInfos.size) { idx ->
                      MapDataConverter.toMapLevelInfo(meta.levelInfos[idx] ?: LevelInfo())
                    }
              }
            }?.takeIf { it.isValid }
      }

      // The building record is converted only when MapSettings.enabled is true; otherwise
      // mapSource is left unchanged.
      if (MapSettings.enabled && MapSettings.mapSource == null) {
        MapSettings.mapSource = buildingInfo?.let { MapDataConverter.toMapParkingInfo(it) }
      }
    }

    val success =
        (MapSettings.mapData != null) &&
            (MapSettings.altMapData != null) &&
            (MapSettings.mapRegion != null) &&
            !(MapSettings.enabled && MapSettings.mapSource == null)

    // takeIf runs on the task itself, so error is null on success and a C000 error otherwise; the
    // callback receives it either way.
    val error =
        takeIf {
              !success
            }
            ?.let {
              errorWithCode("C000", "Error occurred while running refreshInfo()")
            }

    callback?.invoke(error)
  }
}
