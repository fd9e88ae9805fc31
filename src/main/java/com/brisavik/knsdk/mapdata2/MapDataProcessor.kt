/*
 * Turns downloaded "attribute" resources into Realm model objects and stores them. The values map
 * supplies raw bytes, a checksum and a version. The type number picks a parser from
 * StyleDataParser, MapLevelListLoader, MapLevelDataLoader or MapParkingInfo. Parsing and building
 * the entities run on the caller's thread. Only the insertOrUpdate transaction is launched on the
 * Realm dispatcher, and it reads RealmCache.realm only when that coroutine runs. The return value
 * tells the caller whether a job came back, whether the work was handled without one (Unit), or
 * whether there was nothing to parse (null).
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache2.ResourceEntity
import com.brisavik.knsdk.cache2.ResourceGroupEntity
import com.brisavik.knsdk.camera.MapLevelDataLoader
import com.brisavik.knsdk.camera.MapLevelListLoader
import com.brisavik.knsdk.convert.MapDataConverter
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.map.MapParkingInfo
import com.brisavik.knsdk.mapdata.AreaTypeDesc
import com.brisavik.knsdk.mapdata.BuildingInfo
import com.brisavik.knsdk.mapdata.FloorInfo
import com.brisavik.knsdk.mapdata.LevelInfo
import com.brisavik.knsdk.mapdata.MapInfo
import com.brisavik.knsdk.mapdata.MapMeta
import com.brisavik.knsdk.mapdata.ParkingLotInfo
import com.brisavik.knsdk.realmmodel.FloatPair
import com.brisavik.knsdk.realmmodel.IndexedPair
import com.brisavik.knsdk.realmmodel.IntBounds
import com.brisavik.knsdk.realmmodel.IntPair
import com.brisavik.knsdk.scene.StyleDataParser

import io.realm.RealmList

import java.io.Serializable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds one downloaded resource. process reads "data", "md5" and "version" from values, and
 * category and type pick the branch. Each cast uses `as T?`, so a missing key gives null, but a
 * value of another type throws ClassCastException before any branch runs.
 */
class MapDataProcessor(
    val values: Map<String, Serializable>,
    val category: String,
    val type: Int,
) {
    // Parses an "attribute" resource by its type and stores it in Realm.
    // Returns the launched job for style and parking data, Unit for map level data
    // and unhandled types, or null when there is nothing to parse.
    fun process(scope: CoroutineScope): Any? {
        // Any other category returns Unit, the same as an unhandled type. The caller cannot tell
        // these two cases apart from the result.
        if (category != "attribute") {
            return Unit
        }

        // A missing md5 or version is replaced by a default of empty text or 0. A missing data
        // stays null, and each branch handles that case on its own.
        val data = values["data"] as ByteArray?
        val md5 = values["md5"] as String? ?: ""
        val version = values["version"] as Int? ?: 0

        // Style and parking branches return their job only when data is present. When they get
        // null data they fall out of the when, for example type 10002 with no bytes reaches the
        // final return null.
        when(type) {
            // These four geometry style types build one ResourceEntity. A background colour the
            // parser leaves null is stored as null, not as an empty list.
            10000, 10001, 10002, 10003 -> {
                if (data != null) {
                    val result =
                        StyleDataParser.parseGeoStyles(data)
                    val entity = ResourceEntity(
                        type,
                        version,
                        md5,
                        result.dayBackgroundColor?.let {
                            MapDataConverter.toRealmFloatList(it)
                        },
                        result.nightBackgroundColor?.let {
                            MapDataConverter.toRealmFloatList(it)
                        },
                        MapDataConverter.toRealmStyleMap(result.polyStyles)
                    )

                    // The write runs on the Realm dispatcher. If RealmCache.realm is null, the
                    // job completes without storing anything.
                    return scope.launch(CoroutineDispatchers.CacheDispatchers.realmDb) {
                        RealmCache.realm?.executeTransaction { realm ->
                            realm.insertOrUpdate(entity)
                        }
                    }
                }

            }

            // These eight text style types keep only the text style map, stored as a
            // ResourceGroupEntity under the same type, version and md5.
            11001, 11002, 11003, 11004,
            11005, 11006, 11007, 11008 -> {
                if (data != null) {
                    val result =
                        StyleDataParser.parseTextStyles(data)
                    val entity = ResourceGroupEntity(
                        type,
                        version,
                        md5,
                        MapDataConverter.toRealmStyleMap(result.textStyles)
                    )

                    return scope.launch(CoroutineDispatchers.CacheDispatchers.realmDb) {
                        RealmCache.realm?.executeTransaction { realm ->
                            realm.insertOrUpdate(entity)
                        }
                    }
                }
            }

            // A style set can carry geometry colours, text styles, both or neither. Each part that
            // is present becomes its own entity, and both share type, version and md5.
            12000 -> {
                if (data != null) {
                    val result =
                        StyleDataParser.parseStyleSet(data)

                    // These are vars because they are assigned inside the let lambdas below. The
                    // launched coroutine reads them after process returns, and they are not
                    // changed after launch.
                    var geometryStyle: ResourceEntity? = null
                    var textStyle: ResourceGroupEntity? = null
                    result.colors?.let { styles ->
                        geometryStyle = ResourceEntity(
                            type,
                            version,
                            md5,
                            styles.dayBackgroundColor?.let {
                                MapDataConverter.toRealmFloatList(it)
                            },
                            styles.nightBackgroundColor?.let {
                                MapDataConverter.toRealmFloatList(it)
                            },
                            MapDataConverter.toRealmStyleMap(styles.polyStyles)
                        )
                    }
                    result.styles?.let { style ->
                        textStyle = ResourceGroupEntity(
                            type,
                            version,
                            md5,
                            MapDataConverter.toRealmStyleMap(style.textStyles)
                        )
                    }

                    // The transaction inserts only the parts that are non-null. When the set has
                    // neither part, the job still runs an empty transaction and is returned.
                    return scope.launch(CoroutineDispatchers.CacheDispatchers.realmDb) {
                        RealmCache.realm?.executeTransaction { realm ->
                            geometryStyle?.let { realm.insertOrUpdate(it) }
                            textStyle?.let { realm.insertOrUpdate(it) }
                        }
                    }
                }
            }

            // The possibly null data goes straight to the parser, which decides how to treat it. A
            // null result falls through to return null. A parsed but invalid list returns Unit and
            // writes nothing.
            2000 -> {
                val result  = MapLevelListLoader.parseMapLevelList(data)
                if (result != null) {
                    if (result.isValid) {
                        // The parser's bounds are copied into Realm IntBounds so the MapMeta
                        // entity can be stored.
                        val bounds = IntBounds(
                            IntPair(result.bounds.min.x, result.bounds.min.y),
                            IntPair(result.bounds.max.x, result.bounds.max.y)
                        )

                        val levels = RealmList<LevelInfo>()
                        // Levels are appended in the order the parser returns them, with each
                        // field copied one to one into LevelInfo.
                        result.levels.forEach { level ->
                            val element = LevelInfo(
                                level.levelId,
                                level.logicalLevelId,
                                level.meshWidth,
                                level.meshHeight,
                                level.meshXCnt,
                                level.meshYCnt,
                                level.minScale,
                                level.maxScale,
                            )
                            levels.add(element)
                        }

                        val entity = MapMeta(
                            type,
                            version,
                            md5,
                            bounds,
                            levels
                        )

                        // This branch launches the write but does not return the job. Callers get
                        // Unit and cannot wait for the MapMeta insert.
                        scope.launch(CoroutineDispatchers.CacheDispatchers.realmDb) {
                            RealmCache.realm?.executeTransaction { realm ->
                                realm.insertOrUpdate(entity)
                            }
                        }
                    }
                    return Unit
                }
            }

            // Types 1000 and 0 are both read as map level data. They are stored only when the
            // parsed result has bounds and at least one level, as hasLevels reports.
            1000,
            0 -> {
                val result  = MapLevelDataLoader.parseMapLevelData(data)
                if (result != null) {
                    if (result.hasBounds && result.hasLevels()) {
                        val bounds = IntBounds(
                            IntPair(result.bounds.min.x, result.bounds.min.y),
                            IntPair(result.bounds.max.x, result.bounds.max.y)
                        )

                        val levels = RealmList<LevelInfo>()
                        result.levels.forEach { level ->
                            val element = LevelInfo(
                                level.levelId,
                                level.logicalLevelId,
                                level.meshWidth,
                                level.meshHeight,
                                level.meshXCnt,
                                level.meshYCnt,
                                level.minScale,
                                level.maxScale,
                            )
                            levels.add(element)
                        }
                        // Unlike MapMeta, MapInfo also keeps the parsed scale alongside bounds and
                        // levels.
                        val entity = MapInfo(
                            type,
                            version,
                            md5,
                            bounds,
                            result.scale,
                            levels
                        )

                        scope.launch(CoroutineDispatchers.CacheDispatchers.realmDb) {
                            RealmCache.realm?.executeTransaction { realm ->
                                realm.insertOrUpdate(entity)
                            }
                        }
                    }
                    // Unit comes back whether or not the entity was written. Only a null parse
                    // result leads to null.
                    return Unit
                }
            }

            3000 -> {
                if (data != null) {
                    // BigEndianReader wraps the raw bytes so the parking parser reads multi-byte
                    // values in big-endian order.
                    val result = MapParkingInfo.PARSER.parseReader(BigEndianReader(data))

                    val areaType = RealmList<AreaTypeDesc>()
                    // Each map entry becomes an AreaTypeDesc holding the key's id and the value.
                    // The list order follows the map's iteration order.
                    result.areaTypeDescMap.forEach {
                        areaType.add(AreaTypeDesc(
                            it.key.id,
                            it.value
                        ))
                    }

                    val parkings = RealmList<ParkingLotInfo>()
                    // Each parking lot gets its own floor list and boundary point list, both
                    // copied in source order before the lot is added.
                    result.parkingLotInfos.forEach { lot ->
                        val floors = RealmList<FloorInfo>()
                        lot.floorInfos.forEach { floor ->
                            floors.add(
                                FloorInfo(
                                    floor.minScale,
                                    floor.groupId,
                                    floor.name
                                )
                            )
                        }

                        val boundaryPoint = RealmList<FloatPair>()
                        lot.boundaryPoints.forEach { point ->
                            boundaryPoint.add(FloatPair(point.x, point.y))
                        }

                        parkings.add(
                            ParkingLotInfo(
                                lot.id,
                                lot.name,
                                floors,
                                boundaryPoint
                            )
                        )
                    }

                    val logicalLevels = RealmList<IndexedPair>()
                    // mapTo appends each converted element to logicalLevels and keeps the source
                    // order. Each IndexedPair holds minScale, maxScale and parkingLevelId, in that
                    // order.
                    result.logicalLevels.mapTo(logicalLevels) {
                        IndexedPair(it.minScale, it.maxScale, it.parkingLevelId)
                    }

                    // Every parking piece goes into one BuildingInfo together with the parser's
                    // precision, so a single insertOrUpdate stores the whole structure.
                    val entity = BuildingInfo(
                        type,
                        version,
                        md5,
                        parkings,
                        logicalLevels,
                        result.precision,
                        areaType
                    )

                    return scope.launch(CoroutineDispatchers.CacheDispatchers.realmDb) {
                        RealmCache.realm?.executeTransaction { realm ->
                            realm.insertOrUpdate(entity)
                        }
                    }
                }
            }

            else -> return Unit
        }

        // Reached only when a handled type had null data or a parser returned null. For example,
        // type 3000 with no data returns null here.
        return null
    }
}
