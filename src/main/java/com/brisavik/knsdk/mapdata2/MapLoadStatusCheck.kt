/*
 * Checks the map metadata cached in the Realm database against the versions expected in
 * MapSettings, and stores the decoded map descriptions back into MapSettings. check reads on the
 * realm dispatcher and fills a four-slot results array with the primary map, alternate map,
 * control region and parking. It then turns each failed slot into an entry of a C000 KNError, or
 * returns null when all four succeed.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.camera.MapLevelData
import com.brisavik.knsdk.camera.MapLevelList
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.convert.MapDataConverter
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.mapdata.BuildingInfo
import com.brisavik.knsdk.mapdata.LevelInfo
import com.brisavik.knsdk.mapdata.MapInfo
import com.brisavik.knsdk.mapdata.MapMeta
import com.brisavik.knsdk.state2.MapSettings
import io.realm.kotlin.where
import java.io.Serializable
import kotlinx.coroutines.withContext

internal object MapLoadStatusCheck {

    /**
     * 栅格地图/控制区域/停车场地图 信息检查
     */
    suspend fun check(): KNError? {
        // 0: ktx
        // 1: alt ktx
        // 2: control
        // 3: parking
        val results: Array<Pair<Boolean, Map<String, Serializable>?>> = arrayOf(false to null, false to null, false to null, false to null)

        withContext(CoroutineDispatchers.CacheDispatchers.realmDb) {

            // The two MapInfo rows are looked up by id 0 and 1000. A null realm or a missing row
            // skips its block and leaves that slot false.
            val ktxInfo = RealmCache.realm?.where<MapInfo>()?.equalTo("id", 0)?.findFirst()
            val altKtxInfo = RealmCache.realm?.where<MapInfo>()?.equalTo("id", 1000)?.findFirst()
            val controlRegionInfo = RealmCache.realm?.where<MapMeta>()?.findFirst()
            val parkingInfo = RealmCache.realm?.where<BuildingInfo>()?.findFirst()

            // ktx 확인
            ktxInfo?.run {
                // Only a matching revision is decoded. On a mismatch, mapData keeps whatever it
                // already held, so isOk below can still be true from an earlier load.
                if (revision == MapSettings.mapVersion) {
                    val map = MapLevelData().apply {
                        bounds = MapDataConverter.toMbr(mapCoverage)
                        scale = mapScale
                        levelCount = levelInfos.size.toShort()
                        // Null level rows become a default LevelInfo, so levels always has
                        // levelInfos.size entries.
                        levels = Array(levelInfos.size) { MapDataConverter.toMapLevelInfo(levelInfos[it] ?: LevelInfo()) }
                    }
                    // The map is published only if it passes both hasBounds and hasLevels().
                    if (map.hasBounds && map.hasLevels()) MapSettings.mapData = map
                }

                val isOk = MapSettings.mapData != null
                // Id, version and md5 are kept for every slot, but only failed slots reach the
                // error.
                results[0] = isOk to mapOf("id" to mapId, "version" to revision, "md5" to md5)
            }

            // alt ktx 확인
            altKtxInfo?.run {
                // These are the same steps as above, compared against the same mapVersion but
                // stored in altMapData.
                if (revision == MapSettings.mapVersion) {
                    val map = MapLevelData().apply {
                        bounds = MapDataConverter.toMbr(mapCoverage)
                        scale = mapScale
                        levelCount = levelInfos.size.toShort()
                        levels = Array(levelInfos.size) { MapDataConverter.toMapLevelInfo(levelInfos[it] ?: LevelInfo()) }
                    }
                    if (map.hasBounds && map.hasLevels()) MapSettings.altMapData = map
                }

                val isOk = MapSettings.altMapData != null
                results[1] = isOk to mapOf("id" to mapId, "version" to revision, "md5" to md5)
            }

            // ctl 확인
            controlRegionInfo?.run {
                // The control region is checked against ctlMapVersion and has no scale or level
                // count.
                if (revision == MapSettings.ctlMapVersion) {
                    val map = MapLevelList().apply {
                        bounds = MapDataConverter.toMbr(mapCoverage)
                        levels = Array(levelInfos.size) { MapDataConverter.toMapLevelInfo(levelInfos[it] ?: LevelInfo()) }
                    }
                    if (map.isValid) MapSettings.mapRegion = map
                }

                val isOk = MapSettings.mapRegion != null
                results[2] = isOk to mapOf("id" to mapId, "version" to revision, "md5" to md5)
            }

            // parking 확인
            if (MapSettings.enabled) {
                // When parking is enabled and no BuildingInfo exists, return@withContext leaves
                // slot 3 false with null details. When parking is disabled, the slot counts as
                // success.
                parkingInfo?.run {
                    if (revision == MapSettings.parkinglotVersion) MapSettings.mapSource = MapDataConverter.toMapParkingInfo(parkingInfo)

                    val isOk = MapSettings.mapSource != null
                    results[3] = isOk to mapOf("id" to buildingId, "version" to revision, "md5" to md5)
                } ?: return@withContext
            } else results[3] = (true to null)
        }

        // Successes are marked -1 and then filtered out. For example, if slots 1 and 3 fail, the
        // list [(1, info), (3, info)] becomes the error's fourth argument.
        return if (results.all { it.first }) null else results.mapIndexed { index, pair -> (if (pair.first) -1 else index) to pair.second }.filter { it.first >= 0 }
            .run { KNError("C000", "Error occurred while loading map info", null, this) }
    }
}
