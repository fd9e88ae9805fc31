/*
 * Loads cached map meshes and style resources from a local Realm database and feeds them to the
 * map cache service. RealmCache.load initializes Realm and opens the cache file into the shared
 * realm field. Only when that succeeds does it install MeshLoader, StyleLoader, the route renderer
 * and the other callbacks on MapCacheService. Each MeshLoader method either skips an entry,
 * batches a stored mesh per index, or queues the entry with raw bytes or a marker. StyleLoader
 * publishes a MapStyle into ManagerHolder when both style rows match the expected version;
 * otherwise it runs a launcher and a deferred action, then checks again.
 */
package com.brisavik.knsdk.mapdata2

import android.os.Build
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.cache.IndoorMeshRecord
import com.brisavik.knsdk.cache.KoreanLabelMeshRecord
import com.brisavik.knsdk.cache.LabelMeshRecord
import com.brisavik.knsdk.cache.PoiMeshRecord
import com.brisavik.knsdk.cache.VectorMeshRecord
import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.convert.MapDataConverter
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.ByteConverters
import com.brisavik.knsdk.layer2.FlaggedLayerItem
import com.brisavik.knsdk.layer2.GeometryLayer
import com.brisavik.knsdk.layer2.OrderedLayerItem
import com.brisavik.knsdk.layer2.ParkingLayer
import com.brisavik.knsdk.mapgeometry.MapObjectBase
import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.geocode.mesh.DefaultGeocodeMesh
import com.brisavik.knsdk.geocode.mesh.GeocodeMeshDetail
import com.brisavik.knsdk.geocode.mesh.TrafficColorUpdater
import com.brisavik.knsdk.mapcache.MeshCacheManager
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.api.StateListener
import com.brisavik.knsdk.mapcache.ClearGFlagCallback
import com.brisavik.knsdk.mapgeometry.PoiObject
import com.brisavik.knsdk.mapgeometry.TextObject
import com.brisavik.knsdk.realmmesh.RealmIndoorMesh
import com.brisavik.knsdk.realmmesh.RealmKoreanLabelMesh
import com.brisavik.knsdk.realmmesh.RealmLabelMesh
import com.brisavik.knsdk.realmmesh.RealmPoiMesh
import com.brisavik.knsdk.realmmesh.RealmVectorMesh
import com.brisavik.knsdk.realmmodel.CachedFile
import com.brisavik.knsdk.state2.MapSettings
import java.nio.ByteBuffer
import java.nio.ByteOrder
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.api.ErrorCallbacks
import com.brisavik.knsdk.cache2.ResourceEntity
import com.brisavik.knsdk.cache2.ResourceGroupEntity
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.scene.MapStyle
import com.brisavik.knsdk.scene.TextStyleSet
import com.brisavik.knsdk.scene.ThemeColors
import com.brisavik.knsdk.state2.ManagerHolder
import com.brisavik.knsdk.style.StyleLayer
import java.io.Serializable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.app.Application
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNGetMapDir
import com.brisavik.knsdk.KNPOISize
import com.brisavik.knsdk.api.RouteRenderer
import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.cache3.UpdateWorkData
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.map.knmaploader.realm.KNRealmModule
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Turns cache entries for five kinds of data into in-memory objects from the Realm cache. Each
 * load method takes an entry list plus output collections that the caller owns. The method only
 * appends to those collections and returns nothing, so the caller reads its results from them
 * afterwards.
 */
class MeshLoader : StateListener {
    var counter = 0

    /**
     * Chosen by platform level when the loader is constructed. Below API 28 the value is 150, API
     * 28 gives 250, API 29 gives 400, and API 30 or higher gives 600.
     */
    val maxCacheSize = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.P -> 150
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> 250
        Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> 400
        else -> 600
    }

    /**
     * Resolves vector mesh entries from memory, then from Realm. Entries whose mesh is stored with the
     * same version go into [batches]; entries with a matching raw record go into [rawEntries]; all
     * others go into [pendingEntries].
     */
    fun loadMeshes(
        entries: List<MeshTileEntry>?,
        batches: MutableMap<Int, MeshBatch<DefaultGeocodeMesh>>,
        rawEntries: ArrayList<MeshTileEntry>,
        pendingEntries: ArrayList<MeshTileEntry>
    ) {
        // A null list leaves all three output collections untouched.
        if (entries == null) return
        // Each entry ends in exactly one outcome. It is skipped, added to a batch, or appended to
        // either rawEntries or pendingEntries.
        for (entry in entries) {
            // Already held in memory
            val cached = MapCacheService.dataSource.meshCachesB
                ?.get(entry.index)
                ?.getEntry(entry.cacheKey)
            // An entry that the memory cache already holds for this index and cacheKey produces no
            // output, so it is neither rebuilt nor queued again.
            if (cached != null) continue

            // The entry's zoom serves as the primary key for both Realm lookups below. When realm
            // is null, both lookups yield null and the entry falls through to pendingEntries with
            // hitCount 1.
            val meshId = entry.zoom
            val realmMesh = RealmCache.realm?.let {
                RealmFinder.findFirstEqual(
                    it, RealmVectorMesh::class.java, "this.where(T::class.java)", "id", meshId,
                    "query.equalTo(\"id\", id)"
                ) as RealmVectorMesh?
            }
            // A structured mesh row takes precedence over a raw record. The raw table is consulted
            // only when no structured row exists for this id.
            if (realmMesh != null) {
                val version = realmMesh.version
                val vectorMesh = DefaultGeocodeMesh()
                // valid is set before the version check, so the mesh is marked valid on both the
                // batch path and the queue path.
                vectorMesh.valid = true
                val bounds = realmMesh.mbr
                // A missing bounding box leaves coverage null rather than producing an empty
                // rectangle; otherwise the min and max points are copied into a new MBR.
                vectorMesh.coverage = if (bounds != null) {
                    val min = bounds.min
                    val max = bounds.max
                    MBR(IntPoint(min.x, min.y), IntPoint(max.x, max.y))
                } else {
                    null
                }
                val layers = ArrayList<GeometryLayer>()
                // Null layer slots are skipped, so areas can hold fewer layers than the stored
                // list.
                for (layer in realmMesh.layers) {
                    if (layer != null) {
                        layers.add(MapDataConverter.toGeometryLayer(layer))
                    }
                }
                vectorMesh.areas = layers
                // The stored version is also kept as the mesh timestamp.
                vectorMesh.timestamp = version.toLong()
                // For visible entries, every converted layer is locked before the version check,
                // so the locking applies whichever path follows.
                if (entry.visible) {
                    for (layer in layers) {
                        layer.locked = true
                    }
                }
                // Equality with entry.expireTime means the stored mesh is current. For example,
                // version 7 against expireTime 7 batches the mesh under entry.index, while version
                // 6 against 7 takes the queue path below.
                if (version == entry.expireTime) {
                    // getOrPut creates an index's batch on first use, so batches only gains keys
                    // that received at least one mesh.
                    batches.getOrPut(entry.index) { MeshBatch() }.add(meshId, vectorMesh, entry.cacheKey)
                    continue
                }
                // Version differs: queue the entry together with the stored mesh
                entry.geocodeMesh = vectorMesh
                // The entry's expireTime is replaced by the stored version and hitCount becomes 2.
                // This separates these entries from the hitCount 1 entries queued further down.
                entry.expireTime = version
                entry.hitCount = 2
                pendingEntries.add(entry)
                continue
            }
            val record = RealmCache.realm?.let {
                RealmFinder.findFirstEqual(
                    it, VectorMeshRecord::class.java, "this.where(T::class.java)", "id", meshId,
                    "query.equalTo(\"id\", id)"
                ) as VectorMeshRecord?
            }
            // A raw record is used only when its version equals entry.expireTime; its bytes then
            // go onto entry.data and the entry joins rawEntries. A stale or missing record sends
            // the entry to pendingEntries. Both branches set hitCount to 1.
            if (record != null && record.version == entry.expireTime) {
                entry.data = record.data
                entry.hitCount = 1
                rawEntries.add(entry)
            } else {
                entry.hitCount = 1
                pendingEntries.add(entry)
            }
            // The id is recorded whenever a raw record exists, even a stale one. The HashSet keeps
            // a single copy when the same id is loaded again.
            if (record != null) {
                RealmCache.rawRecordIds.vectorMeshIds.add(meshId)
            }
        }
    }

    /**
     * Indoor counterpart of loadMeshes; it uses meshCachesF and takes the entry's size as the id.
     * A stored mesh is passed to MeshCacheManager.requestMesh before its version is checked. Here
     * the version is compared with hitCount, and the 1 or 2 marker goes into expireTime, which is
     * the reverse of the other mesh loaders.
     */
    fun loadFloorMeshes(
        entries: List<ImageCacheEntry>?,
        batches: MutableMap<Int, MeshBatch<AreaAvailability>>,
        rawEntries: ArrayList<ImageCacheEntry>,
        pendingEntries: ArrayList<ImageCacheEntry>
    ) {
        if (entries == null) return
        for (entry in entries) {
            val cached = MapCacheService.dataSource.meshCachesF
                ?.get(entry.index)
                ?.getEntry(entry.cacheKey)
            if (cached != null) continue

            val meshId = entry.size
            val realmMesh = RealmCache.realm?.let {
                RealmFinder.findFirstEqual(
                    it, RealmIndoorMesh::class.java, "this.where(T::class.java)", "id", meshId,
                    "query.equalTo(\"id\", id)"
                ) as RealmIndoorMesh?
            }
            if (realmMesh != null) {
                val version = realmMesh.version
                val indoorMesh = AreaAvailability()
                // The LinkedHashMap keeps floors in stored order. A repeated floor number keeps
                // its first position but takes the later data. For example, floors 1, 2, 1 yield
                // keys 1 and 2, with the third entry's floor stored under 1.
                val floors = LinkedHashMap<Int, AreaAvailability.AreaStatus>()
                for (floorEntry in realmMesh.floors) {
                    val floorNumber = floorEntry.floor
                    val floorMesh = floorEntry.floorMesh
                    val floor = AreaAvailability.AreaStatus()
                    val layers = ArrayList<ParkingLayer>()
                    val textLayers = ArrayList<OrderedLayerItem>()
                    val overlayTextLayers = ArrayList<OrderedLayerItem>()
                    // Each stored geometry layer is converted with toExtendedGeometryLayer, in
                    // stored order.
                    for (layer in floorMesh.layers) {
                        layers.add(MapDataConverter.toExtendedGeometryLayer(layer))
                    }
                    for (layer in floorMesh.textLayers) {
                        // Each text layer becomes an OrderedLayerItem: the index comes from
                        // layerId, the priority comes from styleId, and its texts are grouped by
                        // language.
                        val textLayer = OrderedLayerItem()
                        textLayer.index = layer.layerId
                        textLayer.priority = layer.styleId
                        val languageTexts = layer.languageTexts
                        // A null language list leaves layersByLanguage null, which differs from
                        // the empty map that an empty list produces.
                        val textsByLanguage = if (languageTexts != null) {
                            val byLanguage = LinkedHashMap<KNLanguageType, MutableList<MapObjectBase>>()
                            for (group in languageTexts) {
                                // Groups are keyed by the converted language type. If two stored
                                // groups map to the same type, only the later group's texts
                                // remain.
                                val type = KNLanguageType.fromValue(group.language)
                                val realmTexts = group.texts
                                val textObjects = ArrayList<MapObjectBase>()
                                if (realmTexts != null) {
                                    for (realmText in realmTexts) {
                                        val textObject = TextObject()
                                        val position = realmText.position
                                        if (position != null) {
                                            // The position is set only when both the stored value
                                            // and its conversion are non-null; otherwise the
                                            // TextObject keeps its default position.
                                            val point = MapDataConverter.toFloatPoint(position)
                                            if (point != null) {
                                                textObject.position = point
                                            }
                                        }
                                        val lines = realmText.lines
                                        // Lines are copied one element at a time into a plain
                                        // array; a null list stays null.
                                        textObject.lines = (if (lines != null) Array(lines.size) { lines[it] } else null)
                                        val code = realmText.code
                                        if (code != null) {
                                            // The code is stored as a Long poiId, and the rotation
                                            // below goes into score. Each field keeps its default
                                            // when its stored value is null.
                                            textObject.poiId = code.toLong()
                                        }
                                        val rotation = realmText.rotation
                                        if (rotation != null) {
                                            textObject.score = rotation.toFloat()
                                        }
                                        textObjects.add(textObject)
                                    }
                                }
                                byLanguage[type] = textObjects
                            }
                            byLanguage
                        } else {
                            null
                        }
                        textLayer.layersByLanguage = textsByLanguage
                        textLayers.add(textLayer)
                    }
                    // Same conversion as the loop above. These items collect into
                    // overlayTextLayers, which become the floor's primaryAreas, while the plain
                    // text layers become secondaryAreas.
                    for (layer in floorMesh.overlayTextLayers) {
                        val textLayer = OrderedLayerItem()
                        textLayer.index = layer.layerId
                        textLayer.priority = layer.styleId
                        val languageTexts = layer.languageTexts
                        val textsByLanguage = if (languageTexts != null) {
                            val byLanguage = LinkedHashMap<KNLanguageType, MutableList<MapObjectBase>>()
                            for (group in languageTexts) {
                                val type = KNLanguageType.fromValue(group.language)
                                val realmTexts = group.texts
                                val textObjects = ArrayList<MapObjectBase>()
                                if (realmTexts != null) {
                                    for (realmText in realmTexts) {
                                        val textObject = TextObject()
                                        val position = realmText.position
                                        if (position != null) {
                                            val point = MapDataConverter.toFloatPoint(position)
                                            if (point != null) {
                                                textObject.position = point
                                            }
                                        }
                                        val lines = realmText.lines
                                        textObject.lines = (if (lines != null) Array(lines.size) { lines[it] } else null)
                                        val code = realmText.code
                                        if (code != null) {
                                            textObject.poiId = code.toLong()
                                        }
                                        val rotation = realmText.rotation
                                        if (rotation != null) {
                                            textObject.score = rotation.toFloat()
                                        }
                                        textObjects.add(textObject)
                                    }
                                }
                                byLanguage[type] = textObjects
                            }
                            byLanguage
                        } else {
                            null
                        }
                        textLayer.layersByLanguage = textsByLanguage
                        overlayTextLayers.add(textLayer)
                    }
                    // A missing floor name becomes an empty string, and a missing floor code
                    // becomes -1.
                    floor.areaId = floorMesh.floorName ?: ""
                    floor.sequence = floorMesh.floorCode ?: -1
                    // The converted geometry layers are stored in listeners.
                    floor.listeners = layers
                    floor.secondaryAreas = textLayers
                    floor.primaryAreas = overlayTextLayers
                    // The floor is stored under its stored floor number, not under its position in
                    // the list.
                    floors[floorNumber] = floor
                }
                indoorMesh.statuses = floors
                // The built indoor mesh is passed to MeshCacheManager.requestMesh with the PARKING
                // query type for this index and cacheKey. This happens before the version check,
                // so it occurs on both the batch path and the queue path.
                MeshCacheManager.requestMesh(MapCacheService.dataSource, entry.index, MapCacheService.dataSource.meshCachesF, entry.cacheKey, indoorMesh, KNQueryFilter.QueryType.PARKING)
                // Here hitCount holds the version to match. Stored version 4 with hitCount 4
                // batches the mesh. With hitCount 3, the mesh is attached as renderer, hitCount
                // becomes 4 and expireTime becomes 2.
                if (version == entry.hitCount) {
                    batches.getOrPut(entry.index) { MeshBatch() }.add(meshId, indoorMesh, entry.cacheKey)
                } else {
                    entry.renderer = indoorMesh
                    entry.hitCount = version
                    entry.expireTime = 2
                    pendingEntries.add(entry)
                }
            } else {
                val record = RealmCache.realm?.let {
                    RealmFinder.findFirstEqual(
                        it, IndoorMeshRecord::class.java, "this.where(T::class.java)", "id", meshId,
                        "query.equalTo(\"id\", id)"
                    ) as IndoorMeshRecord?
                }
                // The raw fallback mirrors loadMeshes with the roles swapped: the record version
                // is compared with hitCount, and expireTime receives 1 in both outcomes.
                if (record != null && record.version == entry.hitCount) {
                    entry.data = record.data
                    entry.expireTime = 1
                    rawEntries.add(entry)
                } else {
                    entry.expireTime = 1
                    pendingEntries.add(entry)
                }
                // Recorded in indoorMeshIds whenever the record exists, whether stale or current.
                if (record != null) {
                    RealmCache.rawRecordIds.indoorMeshIds.add(meshId)
                }
            }
        }
    }

    /** Korean uses its own Realm tables; every other language reads the default label tables. */
    fun loadLayerMeshes(
        entries: List<MeshTileAltEntry>?,
        batches: MutableMap<Int, MeshBatch<GeocodeMeshDetail>>,
        rawEntries: ArrayList<MeshTileAltEntry>,
        pendingEntries: ArrayList<MeshTileAltEntry>
    ) {
        // The language is read once per call, so every entry in this call uses the same pair of
        // tables, and a language change applies from the next call.
        val language = MapSettings.language
        when (language) {
            KNLanguageType.KNLanguageType_KOREAN -> {
                if (entries != null) {
                    for (entry in entries) {
                        // Both language branches check meshCachesD and use the entry's zoom as the
                        // id.
                        val cached = MapCacheService.dataSource.meshCachesD
                            ?.get(entry.index)
                            ?.getEntry(entry.cacheKey)
                        if (cached != null) continue

                        val meshId = entry.zoom
                        val realmMesh = RealmCache.realm?.let {
                            RealmFinder.findFirstEqual(
                                it, RealmKoreanLabelMesh::class.java, "this.where(T::class.java)", "id", meshId,
                                "query.equalTo(\"id\", id)"
                            ) as RealmKoreanLabelMesh?
                        }
                        // A stored Korean label mesh becomes a GeocodeMeshDetail, with areas built
                        // from layers and subAreas built from secondaryLayers.
                        if (realmMesh != null) {
                            val version = realmMesh.version
                            val labelMesh = GeocodeMeshDetail()
                            labelMesh.valid = true
                            val bounds = realmMesh.mbr
                            labelMesh.coverage = if (bounds != null) {
                                val min = bounds.min
                                val max = bounds.max
                                MBR(IntPoint(min.x, min.y), IntPoint(max.x, max.y))
                            } else {
                                null
                            }
                            // Null layer slots are skipped, as in the vector loader.
                            val layers = ArrayList<FlaggedLayerItem>()
                            for (layer in realmMesh.layers) {
                                if (layer != null) {
                                    val labelLayer = FlaggedLayerItem()
                                    labelLayer.index = layer.layerId
                                    val realmTexts = layer.texts
                                    val texts: ArrayList<TextObject>?
                                    if (realmTexts != null) {
                                        texts = ArrayList()
                                        for (realmText in realmTexts) {
                                            val textObject = TextObject()
                                            val position = realmText.position
                                            if (position != null) {
                                                // Positions are stored as packed float bytes and
                                                // decoded by ByteConverters. Fewer than two floats
                                                // leaves the position unset, and extra floats are
                                                // ignored, so 1.5, 2.5, 9.0 gives the point (1.5,
                                                // 2.5).
                                                val floats = ByteConverters.toFloatArray(position)
                                                val point = if (floats.size < 2) null else FloatPoint(floats[0], floats[1])
                                                if (point != null) {
                                                    textObject.position = point
                                                }
                                            }
                                            val lines = realmText.lines
                                            textObject.lines = (if (lines != null) Array(lines.size) { lines[it] } else null)
                                            val code = realmText.code
                                            if (code != null) {
                                                textObject.poiId = code.toLong()
                                            }
                                            val rotation = realmText.rotation
                                            if (rotation != null) {
                                                textObject.score = rotation.toFloat()
                                            }
                                            texts.add(textObject)
                                        }
                                    } else {
                                        texts = null
                                    }
                                    // A null text list yields an empty items list rather than
                                    // null.
                                    labelLayer.items = texts.orEmpty()
                                    // The stored styleId becomes the layer's rank.
                                    labelLayer.rank = layer.styleId
                                    layers.add(labelLayer)
                                }
                            }
                            labelMesh.areas = layers
                            val secondaryLayers = ArrayList<FlaggedLayerItem>()
                            // Secondary layers go through the same text conversion and end up in
                            // subAreas.
                            for (layer in realmMesh.secondaryLayers) {
                                if (layer != null) {
                                    val labelLayer = FlaggedLayerItem()
                                    labelLayer.index = layer.layerId
                                    val realmTexts = layer.texts
                                    val texts: ArrayList<TextObject>?
                                    if (realmTexts != null) {
                                        texts = ArrayList()
                                        for (realmText in realmTexts) {
                                            val textObject = TextObject()
                                            val position = realmText.position
                                            if (position != null) {
                                                val floats = ByteConverters.toFloatArray(position)
                                                val point = if (floats.size < 2) null else FloatPoint(floats[0], floats[1])
                                                if (point != null) {
                                                    textObject.position = point
                                                }
                                            }
                                            val lines = realmText.lines
                                            textObject.lines = (if (lines != null) Array(lines.size) { lines[it] } else null)
                                            val code = realmText.code
                                            if (code != null) {
                                                textObject.poiId = code.toLong()
                                            }
                                            val rotation = realmText.rotation
                                            if (rotation != null) {
                                                textObject.score = rotation.toFloat()
                                            }
                                            texts.add(textObject)
                                        }
                                    } else {
                                        texts = null
                                    }
                                    labelLayer.items = texts.orEmpty()
                                    labelLayer.rank = layer.styleId
                                    secondaryLayers.add(labelLayer)
                                }
                            }
                            labelMesh.subAreas = secondaryLayers
                            // Same version rule as loadMeshes. A match with expireTime batches the
                            // mesh. Otherwise the mesh becomes the entry's renderer, expireTime
                            // takes the stored version and hitCount becomes 2.
                            if (version == entry.expireTime) {
                                batches.getOrPut(entry.index) { MeshBatch() }.add(meshId, labelMesh, entry.cacheKey)
                            } else {
                                entry.renderer = labelMesh
                                entry.expireTime = version
                                entry.hitCount = 2
                                pendingEntries.add(entry)
                            }
                            // The continue keeps the raw-record lookup from running once a
                            // structured mesh has been found.
                            continue
                        }
                        val record = RealmCache.realm?.let {
                            RealmFinder.findFirstEqual(
                                it, KoreanLabelMeshRecord::class.java, "this.where(T::class.java)", "id", meshId,
                                "query.equalTo(\"id\", id)"
                            ) as KoreanLabelMeshRecord?
                        }
                        // The raw fallback for Korean labels follows the loadMeshes rule, with
                        // hitCount 1 on both outcomes.
                        if (record != null && record.version == entry.expireTime) {
                            entry.data = record.data
                            entry.hitCount = 1
                            rawEntries.add(entry)
                        } else {
                            entry.hitCount = 1
                            pendingEntries.add(entry)
                        }
                        if (record != null) {
                            // Korean raw record ids go to their own set, separate from
                            // labelMeshIds.
                            RealmCache.rawRecordIds.koreanLabelMeshIds.add(meshId)
                        }
                    }
                }
            }
            else -> {
                // Every other language shares the RealmLabelMesh and LabelMeshRecord tables and
                // the labelMeshIds set, using the same conversion as the Korean branch.
                if (entries != null) {
                    for (entry in entries) {
                        val cached = MapCacheService.dataSource.meshCachesD
                            ?.get(entry.index)
                            ?.getEntry(entry.cacheKey)
                        if (cached != null) continue

                        val meshId = entry.zoom
                        // Only the table class differs from the Korean lookup; the id is still the
                        // entry's zoom.
                        val realmMesh = RealmCache.realm?.let {
                            RealmFinder.findFirstEqual(
                                it, RealmLabelMesh::class.java, "this.where(T::class.java)", "id", meshId,
                                "query.equalTo(\"id\", id)"
                            ) as RealmLabelMesh?
                        }
                        if (realmMesh != null) {
                            val version = realmMesh.version
                            val labelMesh = GeocodeMeshDetail()
                            labelMesh.valid = true
                            val bounds = realmMesh.mbr
                            labelMesh.coverage = if (bounds != null) {
                                val min = bounds.min
                                val max = bounds.max
                                MBR(IntPoint(min.x, min.y), IntPoint(max.x, max.y))
                            } else {
                                null
                            }
                            val layers = ArrayList<FlaggedLayerItem>()
                            for (layer in realmMesh.layers) {
                                if (layer != null) {
                                    val labelLayer = FlaggedLayerItem()
                                    labelLayer.index = layer.layerId
                                    val realmTexts = layer.texts
                                    val texts: ArrayList<TextObject>?
                                    if (realmTexts != null) {
                                        texts = ArrayList()
                                        for (realmText in realmTexts) {
                                            val textObject = TextObject()
                                            val position = realmText.position
                                            if (position != null) {
                                                val floats = ByteConverters.toFloatArray(position)
                                                val point = if (floats.size < 2) null else FloatPoint(floats[0], floats[1])
                                                if (point != null) {
                                                    textObject.position = point
                                                }
                                            }
                                            val lines = realmText.lines
                                            textObject.lines = (if (lines != null) Array(lines.size) { lines[it] } else null)
                                            val code = realmText.code
                                            if (code != null) {
                                                textObject.poiId = code.toLong()
                                            }
                                            val rotation = realmText.rotation
                                            if (rotation != null) {
                                                textObject.score = rotation.toFloat()
                                            }
                                            texts.add(textObject)
                                        }
                                    } else {
                                        texts = null
                                    }
                                    labelLayer.items = texts.orEmpty()
                                    labelLayer.rank = layer.styleId
                                    layers.add(labelLayer)
                                }
                            }
                            labelMesh.areas = layers
                            val secondaryLayers = ArrayList<FlaggedLayerItem>()
                            for (layer in realmMesh.secondaryLayers) {
                                if (layer != null) {
                                    val labelLayer = FlaggedLayerItem()
                                    labelLayer.index = layer.layerId
                                    val realmTexts = layer.texts
                                    val texts: ArrayList<TextObject>?
                                    if (realmTexts != null) {
                                        texts = ArrayList()
                                        for (realmText in realmTexts) {
                                            val textObject = TextObject()
                                            val position = realmText.position
                                            if (position != null) {
                                                val floats = ByteConverters.toFloatArray(position)
                                                val point = if (floats.size < 2) null else FloatPoint(floats[0], floats[1])
                                                if (point != null) {
                                                    textObject.position = point
                                                }
                                            }
                                            val lines = realmText.lines
                                            textObject.lines = (if (lines != null) Array(lines.size) { lines[it] } else null)
                                            val code = realmText.code
                                            if (code != null) {
                                                textObject.poiId = code.toLong()
                                            }
                                            val rotation = realmText.rotation
                                            if (rotation != null) {
                                                textObject.score = rotation.toFloat()
                                            }
                                            texts.add(textObject)
                                        }
                                    } else {
                                        texts = null
                                    }
                                    labelLayer.items = texts.orEmpty()
                                    labelLayer.rank = layer.styleId
                                    secondaryLayers.add(labelLayer)
                                }
                            }
                            labelMesh.subAreas = secondaryLayers
                            // A current version batches the mesh and moves on. A stale one falls
                            // through to the renderer, expireTime and hitCount updates below.
                            if (version == entry.expireTime) {
                                batches.getOrPut(entry.index) { MeshBatch() }.add(meshId, labelMesh, entry.cacheKey)
                                continue
                            }
                            entry.renderer = labelMesh
                            entry.expireTime = version
                            entry.hitCount = 2
                            pendingEntries.add(entry)
                            continue
                        }
                        // Reached only when no structured label mesh exists for this id.
                        val record = RealmCache.realm?.let {
                            RealmFinder.findFirstEqual(
                                it, LabelMeshRecord::class.java, "this.where(T::class.java)", "id", meshId,
                                "query.equalTo(\"id\", id)"
                            ) as LabelMeshRecord?
                        }
                        if (record != null && record.version == entry.expireTime) {
                            entry.data = record.data
                            entry.hitCount = 1
                            rawEntries.add(entry)
                        } else {
                            entry.hitCount = 1
                            pendingEntries.add(entry)
                        }
                        if (record != null) {
                            // Recorded for any stored raw record, regardless of whether its
                            // version matched.
                            RealmCache.rawRecordIds.labelMeshIds.add(meshId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads POI meshes from meshCachesE into TrafficColorUpdater objects built with the entry's
     * palette. It uses the same memory, structured-row and raw-record steps, and the same
     * expireTime and hitCount rule, as loadMeshes.
     */
    fun loadPaletteMeshes(
        entries: List<RouteTileEntry>?,
        batches: MutableMap<Int, MeshBatch<TrafficColorUpdater>>,
        rawEntries: ArrayList<RouteTileEntry>,
        pendingEntries: ArrayList<RouteTileEntry>
    ) {
        if (entries == null) return
        for (entry in entries) {
            val cached = MapCacheService.dataSource.meshCachesE
                ?.get(entry.index)
                ?.getEntry(entry.cacheKey)
            if (cached != null) continue

            val meshId = entry.zoom
            val realmMesh = RealmCache.realm?.let {
                RealmFinder.findFirstEqual(
                    it, RealmPoiMesh::class.java, "this.where(T::class.java)", "id", meshId,
                    "query.equalTo(\"id\", id)"
                ) as RealmPoiMesh?
            }
            if (realmMesh != null) {
                val version = realmMesh.version
                val palette = entry.palette
                // The palette comes from the entry, so one stored mesh built for two entries gets
                // each entry's own palette.
                val poiMesh = TrafficColorUpdater(palette)
                poiMesh.valid = true
                val bounds = realmMesh.mbr
                poiMesh.coverage = if (bounds != null) {
                    val min = bounds.min
                    val max = bounds.max
                    MBR(IntPoint(min.x, min.y), IntPoint(max.x, max.y))
                } else {
                    null
                }
                // Objects are appended in stored order, and each gets numeric fields only when its
                // values blob is non-null and holds at least five ints.
                for (realmObject in realmMesh.objects) {
                    val poiObject = PoiObject()
                    // The stored type is kept as colorIndex even when the values blob is missing
                    // or too short.
                    poiObject.colorIndex = realmObject.type
                    val bytes = realmObject.values
                    if (bytes != null) {
                        // Packed native-order ints: id, x, y, style, rank
                        val order = ByteOrder.nativeOrder()
                        val values: IntArray
                        if (bytes.isEmpty()) {
                            values = IntArray(0)
                        } else {
                            val buffer = ByteBuffer.wrap(bytes)
                            buffer.order(order)
                            // shr 2 divides the byte count by four and drops any remainder. A
                            // 22-byte blob gives 5 ints, and its last 2 bytes are never read.
                            val count = bytes.size shr 2
                            values = IntArray(count)
                            buffer.asIntBuffer().get(values, 0, count)
                        }
                        // Indices 0 to 4 are read only when the values array holds at least five
                        // ints (20 bytes); a shorter blob leaves the object's defaults in place.
                        if (values.size >= 5) {
                            poiObject.poiId = values[0].toLong()
                            // x and y are converted from int to float without any scaling.
                            poiObject.coords = floatArrayOf(values[1].toFloat(), values[2].toFloat())
                            poiObject.styleIndex = values[3]
                            poiObject.timestamp = values[4].toLong()
                        }
                    }
                    // Every object is appended, including ones whose values were missing or too
                    // short.
                    poiMesh.segments.add(poiObject)
                }
                // A null properties value becomes an empty cacheKey.
                poiMesh.cacheKey = realmMesh.properties ?: ""
                // Segments are reordered by ascending timestamp. sortBy is stable, so objects with
                // equal timestamps keep their stored order. For example, timestamps 9, 3, 9 become
                // 3, 9, 9, with the two 9s in their original order.
                poiMesh.segments.sortBy { it.timestamp }
                if (version == entry.expireTime) {
                    batches.getOrPut(entry.index) { MeshBatch() }.add(meshId, poiMesh, entry.cacheKey)
                    continue
                }
                entry.renderer = poiMesh
                entry.expireTime = version
                entry.hitCount = 2
                pendingEntries.add(entry)
                continue
            }
            val record = RealmCache.realm?.let {
                RealmFinder.findFirstEqual(
                    it, PoiMeshRecord::class.java, "this.where(T::class.java)", "id", meshId,
                    "query.equalTo(\"id\", id)"
                ) as PoiMeshRecord?
            }
            // Raw POI records follow the loadMeshes rule, with a match against expireTime and
            // hitCount 1 on both outcomes.
            if (record != null && record.version == entry.expireTime) {
                entry.data = record.data
                entry.hitCount = 1
                rawEntries.add(entry)
            } else {
                entry.hitCount = 1
                pendingEntries.add(entry)
            }
            if (record != null) {
                // The id is added to poiMeshIds whenever a raw record exists.
                RealmCache.rawRecordIds.poiMeshIds.add(meshId)
            }
        }
    }

    /**
     * Resolves icon entries against meshCachesC and against CachedFile rows keyed by the entry's
     * size. There is no raw-record table here. A stored file either yields a decoded bitmap
     * batched under the entry's index, or the entry is queued with the file's bytes. A missing
     * file queues the entry with no data.
     */
    fun loadRawMeshes(
        rawMeshes: List<PoiIconEntry>?,
        cacheIds: MutableMap<Int, MeshBatch<TileResult>>,
        expiredMeshes: ArrayList<PoiIconEntry>
    ) {
        // A null list returns at once, leaving both outputs untouched.
        rawMeshes ?: return

        for (mesh in rawMeshes) {
            val cachedFile = MapCacheService.dataSource.meshCachesC
                ?.get(mesh.index)
                ?.getEntry(mesh.cacheKey)
            if (cachedFile != null) continue

            val zoom = mesh.size
            val cachedStored = RealmCache.realm?.let {
                RealmFinder.findFirstEqual(
                    it, CachedFile::class.java, "this.where(T::class.java)", "id", zoom,
                    "query.equalTo(\"id\", id)"
                ) as CachedFile?
            }

            if (cachedStored != null) {
                val cachedExpire = cachedStored.revision
                val cachedData = cachedStored.data

                // The stored revision must equal hitCount. For example, revision 5 with hitCount 5
                // decodes the bytes now through decodeIconBitmap. Revision 4 instead copies the
                // bytes and the revision into the entry, sets expireTime to 2 and queues it.
                if (cachedExpire == mesh.hitCount) {
                    val bitmap = MapCacheService.decodeIconBitmap(
                        cachedData,
                        mesh.cacheKey,
                        mesh.style,
                        mesh.iconName,
                        zoom
                    )
                    // Decoded bitmaps are grouped by the entry's index, with its size and cacheKey
                    // recorded alongside.
                    val item = cacheIds.getOrPut(mesh.index) { MeshBatch() }
                    item.add(zoom, bitmap, mesh.cacheKey)
                } else {
                    mesh.data = cachedData
                    mesh.hitCount = cachedExpire
                    mesh.expireTime = 2
                    expiredMeshes.add(mesh)
                }
            } else {
                // With no stored file, the entry gets expireTime 1 and is queued without touching
                // its data.
                mesh.expireTime = 1
                expiredMeshes.add(mesh)
            }
        }
    }

    /**
     * Returns immediately. The sync work runs later on the readLoader dispatcher, and
     * MeshDataSyncJob receives this loader, the completion callback and the flag.
     */
    override fun notifyState(syncFlag: Boolean, completion: ClearGFlagCallback) {
        RealmCache.launchWith(CoroutineDispatchers.cacheDispatchers.readLoader) {
            MeshDataSyncJob(this@MeshLoader, completion, syncFlag).execute(this)
        }
    }

    /**
     * Collects the built values for one index as three parallel lists. add appends to all three
     * together, so position i in each list describes the same mesh. Duplicate ids are appended
     * again, not merged.
     */
    inner class MeshBatch<T> {
        val ids = ArrayList<Int>()
        val cacheKeys = ArrayList<String>()
        val values = ArrayList<T>()

        fun add(id: Int, value: T, cacheKey: String) {
            ids.add(id)
            cacheKeys.add(cacheKey)
            values.add(value)
        }
    }
}

/**
 * RealmCache 은 로컬 저장소(Realm)에 캐시된 맵 데이터를 불러오는 클래스 입니다.
 */
object RealmCache : MapLoader() {
    /**
     * Shared database handle read by every lookup here. It stays null until load opens it, and
     * becomes null again if a reopen fails. While it is null, every mesh and style lookup finds
     * nothing.
     */
    var realm: Realm? = null

    /**
     * Ids of the meshes whose raw record MeshLoader found stored, one set per mesh kind.
     */
    val rawRecordIds = RawRecordIds()

    /**
     * Five independent id sets, one for each raw record kind. Being HashSets, each holds a given
     * id only once.
     */
    class RawRecordIds {
        val vectorMeshIds = HashSet<Int>()
        val indoorMeshIds = HashSet<Int>()
        val labelMeshIds = HashSet<Int>()
        val koreanLabelMeshIds = HashSet<Int>()
        val poiMeshIds = HashSet<Int>()
    }

    /**
     * 맵 디렉터리 하위의 Realm 폴더를 캐시 저장소로 지정합니다.
     */
    private val cacheDir: String = "${KNGetMapDir()}${File.separator}Realm${File.separator}"
    /**
     * The loaders are created once with the object; load installs them on MapCacheService.
     */
    private val styleLoader = StyleLoader()
    private val tableCache = TableCache()
    private val meshLoader = MeshLoader()

    /**
     * Each draw method turns its arguments into a typed cache entry and adds it to one of the data
     * source's queues, keyed by serial and cacheKey. The entry is stamped with the current version
     * from MapSettings. When that queue is null, the call does nothing.
     */
    private val routeRenderer = object : RouteRenderer{
        override fun drawHighlight(serial: Int, success: Boolean, style: KNDisplayType, zoom: Int, colCount: Int, cacheKey: String, coordinate: IntPoint, usage: Int, levelInfo: MapLevelInfo, meshMbr: MBR ) {

            // Highlight requests become MeshTileEntry items on queueB, stamped with mapVersion.
            MapCacheService.dataSource.queueB?.add(serial, MeshTileEntry(serial, style, zoom, colCount, cacheKey, coordinate, usage, levelInfo, meshMbr, null, null, null, -1, MapSettings.mapVersion, success), cacheKey)
        }

        override fun drawLabel(serial: Int, style: KNDisplayType, cacheKey: String?, iconName: String?, textLen: Int, fontScaleType: KNPOISize?, priority: Boolean) {

            // iconName, cacheKey and fontScaleType are dereferenced with !!, so a null in any of
            // them throws NullPointerException before anything is queued. The entry carries
            // poiIconVersion.
            MapCacheService.dataSource.queueC?.add(serial, PoiIconEntry(serial, style, iconName!!, cacheKey!!, null, null, -1, MapSettings.poiIconVersion, fontScaleType!!, textLen, priority), cacheKey)
        }

        override fun drawRoute(serial: Int, style: KNDisplayType, zoom: Int, colCount: Int, cacheKey: String, coordinate: IntPoint, usage: Int, levelInfo: MapLevelInfo, meshMbr: MBR, palette: ColorCache, theme: KNMapRouteTheme) {

            // Route requests go to queueF with the caller's palette and theme, stamped with
            // ctlMapVersion.
            MapCacheService.dataSource.queueF?.add(serial, RouteTileEntry(serial, style, zoom, colCount, cacheKey, coordinate, usage, levelInfo, meshMbr, palette, theme, null, null, null, -1, MapSettings.ctlMapVersion), cacheKey)
        }

        override fun drawPin(serial: Int, style: KNDisplayType, colCount: Int, cacheKey: String?) {

            // A null cacheKey becomes an empty string for both the entry and the queue key; the
            // entry carries parkinglotVersion.
            MapCacheService.dataSource.queueD?.add(serial, ImageCacheEntry(serial, colCount, cacheKey.orEmpty(), MapSettings.parkinglotVersion), cacheKey.orEmpty())
        }

        override fun drawSegment(serial: Int, success: Boolean, style: KNDisplayType, zoom: Int, colCount: Int, cacheKey: String, coordinate: IntPoint, usage: Int, levelInfo: MapLevelInfo, meshMbr: MBR ) {

            // Segment requests go to queueE as MeshTileAltEntry items stamped with mapVersion, the
            // entry type that loadLayerMeshes reads.
            MapCacheService.dataSource.queueE?.add(serial, MeshTileAltEntry(serial, style, zoom, colCount, cacheKey, coordinate, usage, levelInfo, meshMbr, null, null, null, -1, MapSettings.mapVersion, success),cacheKey)
        }

    }

    private val realmMapStore = RealmMapStore()

    /**
     * 렘 DB를 다시 오픈하는 함수입니다.
     */
    private fun ReopenRealmJob(){
        // The open instance is closed before the handle is replaced, so an instance read from
        // realm earlier must not be used after a reopen.
        if (realm != null) RealmCache.realm?.close()
        // A failed open stores null, which load treats as an initialization failure.
        RealmCache.realm = fileInStore("KNCacheData.realm")
    }

    /**
     * 코루틴을 동작시키는 함수입니다.
     */
    fun launchWith(dispatchers: CoroutineDispatcher, execution: suspend CoroutineScope.()-> Unit) {
        // Each call builds a fresh scope on the given dispatcher and keeps no reference to the
        // job, so the launched work cannot be cancelled or awaited through this method.
        CoroutineScope(dispatchers).launch(context = CoroutineName(name = "launchCoroutine"), block = execution)
    }

    /**
     * 저장소 파일명으로 부터 Realm DB 인스턴스를 가져옵니다.
     */
    fun fileInStore(realmName: String): Realm? {

        // Any failure while building the configuration or opening the instance yields null instead
        // of throwing. Realm.init must have run first, as it does in load.
        return runCatching {
            // The database lives in cacheDir under realmName. A schema mismatch deletes the file
            // instead of migrating it, so a model change discards the cache. The file is also
            // compacted when it is opened.
            val configuration = RealmConfiguration.Builder()
                .directory(File(cacheDir))
                .name(realmName)
                .deleteRealmIfMigrationNeeded()
                .modules(KNRealmModule())
                .compactOnLaunch()
                .schemaVersion(1)
                .build()

            Realm.getInstance(configuration)
        }.getOrNull()
    }

    /**
     * 현재 열려 있는 Realm 인스턴스를 반환합니다.
     */
    fun resetState(): Realm? {
        return realm
    }

    /**
     * 캐시 저장소 경로
     */
    fun getCacheDir(): String{
        return cacheDir
    }

    /**
     * 속성(attribute) 데이터의 업데이트 작업을 요청합니다.
     */
    fun requestAttribute(
        fileName: String,
        bonFileGroup: String,
        key: Int,
        defaultKey: Int,
        aPackage: Map<*, *>,
        callback: Function1<KNError?, Unit>?,
    ) {
        // The request goes out as a packet request of work type attribute, with UrlErrorCallback
        // wrapping the caller's callback.
        val requestType = KNHttpRequestType.KNHttpRequestType_Packet
        // The unchecked cast does not inspect the map's entries. If updater is null, nothing is
        // requested and callback is never invoked.
        @Suppress("UNCHECKED_CAST")
        MapCacheService.updater?.request(
            UpdateWorkData(fileName, bonFileGroup, key, defaultKey, "attribute", aPackage as Map<String, Serializable>, requestType),
            UrlErrorCallback(callback, fileName, bonFileGroup)
        )
    }

    /**
     * Realm 을 초기화하고 캐시 DB 를 연 뒤, 캐시 콜백들을 등록합니다.
     */
    override suspend fun load(application: Application, initCallback: InitCallback?) {
        // Realm.init must come before the reopen below, because opening an instance requires the
        // initialized library.
        Realm.init(application)

        // The open runs on the realmDb dispatcher, the same dispatcher the style loaders use for
        // their reads.
        withContext(CoroutineDispatchers.cacheDispatchers.realmDb){
            ReopenRealmJob()
        }

        // On failure, the init callback receives error(), and none of the MapCacheService
        // callbacks are replaced.
        if (realm == null) {
            initCallback?.invoke(error())
            return
        }

        // These are installed only when realm is non-null.
        MapCacheService.textureCallback = tableCache
        MapCacheService.displayCallback = meshLoader
        MapCacheService.loadCallback = routeRenderer
        MapCacheService.iconCallback = styleLoader
        MapCacheService.provider = realmMapStore

        // The status check runs in a child scope, so load suspends until it completes, and its
        // result becomes the init callback's argument.
        val status = coroutineScope {
            MapLoadStatusCheck.check()
        }
        initCallback?.invoke(status)
    }

    /**
     * Fetches the style file name of mapUrl at version under id tag, unless params (the stored
     * row's version and md5) already match it. A fetched row reaches the store through
     * textureCallback.onRecord; callback gets the error or null.
     */
    fun loadStyle(mapUrl: String, name: String?, version: Int, params: Map<String, Serializable>?, tag: Int, callback: (KNError?) -> Any?) {
        // Without an updater, the callback gets error C000 right away and nothing is requested.
        val updater = MapCacheService.updater ?: return run { callback(errorWithCode("C000", "Loader is not initialized yet")) }
        val work = UpdateWorkData(mapUrl, name, version, tag, "attribute", params, KNHttpRequestType.KNHttpRequestType_Packet)
        // Only the error part of the updater's result reaches callback.
        updater.request(work) { error, _ -> callback(error) }
    }

    /**
     * 키와 스타일 경로를 묶은 텍스트 키 그룹입니다.
     */
    data class TextKeyGroup(val key: Int, val stylePath: String)


    /**
     * Reloads style resources from Realm into the ManagerHolder slots, and falls back to the
     * launchers when the stored rows are missing or outdated.
     */
    class StyleLoader : ErrorCallbacks {

        override fun removeErrorListener(listener: ((KNError?) -> Unit)?) {
            // All five managers are cleared first because the checks below return early when the
            // managers are already set. Without this step, a reload would keep the old styles.
            launchWith(CoroutineDispatchers.cacheDispatchers.readLoader) {
                ManagerHolder.routeManager = null
                ManagerHolder.guideManager = null
                ManagerHolder.trafficManager = null
                ManagerHolder.searchManager = null
                ManagerHolder.poiManager = null

                val extraEnabled = KNSDK.configuration?.enabled == true
                if (extraEnabled) {
                    checkExtraStyles(listener)
                } else {
                    checkStyles(listener)
                }
            }
        }

        override fun addErrorListener(listener: ((KNError?) -> Unit)?) {
            // The task is built on the calling thread and run on readLoader.
            val task = RefreshInfoTask(listener)
            launchWith(CoroutineDispatchers.cacheDispatchers.readLoader) { task.run() }
        }

        // Loads the drive, search and parking styles and reports an error if any is still missing.
        suspend fun checkStyles(callback: ((KNError?) -> Unit)?) {
            // resetState returns the shared handle, so a null realm fails fast with C000.
            if (resetState() == null) {
                callback?.invoke(errorWithCode("C000", "Loader is not initialized yet"))
                return
            }

            val nativeLanguage = MapSettings.language

            // Korean reads text group ids 11001 and 11003; every other language reads 11002 and
            // 11004.
            val geoKeys = when (nativeLanguage) {
                KNLanguageType.KNLanguageType_KOREAN -> {
                    TextKeyGroup(11001, "text/ko/text_default.style") to
                            TextKeyGroup(11003, "text/ko/text_search.style")
                }
                else -> {
                    TextKeyGroup(11002, "text/en/text_default.style") to
                            TextKeyGroup(11004, "text/en/text_search.style")
                }
            }
            val geoTextKeys = geoKeys.first
            val searchTextKeys = geoKeys.second
            val drivePath = geoTextKeys.stylePath
            val driveTextId = geoTextKeys.key
            val searchPath = searchTextKeys.stylePath
            val searchTextId = searchTextKeys.key

            var driveGeo: Map<String, Serializable>? = null
            var driveText: Map<String, Serializable>? = null
            var searchGeo: Map<String, Serializable>? = null
            var searchText: Map<String, Serializable>? = null
            var parkingInfo: Map<String, Serializable>? = null

            // All three reads run on realmDb. Each one publishes its manager only when the stored
            // rows match the expected version, and returns the stored version and md5 for the
            // launcher below.
            withContext(CoroutineDispatchers.cacheDispatchers.realmDb) {
                val driveResult = loadMainStyles(driveTextId)
                driveGeo = driveResult.first
                driveText = driveResult.second

                val searchResult = loadFallbackStyles(searchTextId)
                searchGeo = searchResult.first
                searchText = searchResult.second

                parkingInfo = loadTrafficStyles()
            }

            // The flags are wrapped in BooleanRef so the launcher and the deferred action receive
            // shared mutable holders rather than copies.
            val driveReady = Ref.BooleanRef()
            driveReady.element = ManagerHolder.routeManager != null
            val searchReady = Ref.BooleanRef()
            searchReady.element = ManagerHolder.guideManager != null
            val parkingReady = Ref.BooleanRef()
            // Parking counts as ready whenever MapSettings.enabled is false, whether or not
            // poiManager is set.
            parkingReady.element = !MapSettings.enabled || ManagerHolder.poiManager != null

            // When every style came from the cache, neither the launcher nor the deferred action
            // runs.
            if (driveReady.element && searchReady.element && parkingReady.element) {
                callback?.invoke(null)
                return
            }

            // The launcher runs on IO with the stored version and md5 maps, the style paths and
            // the text ids.
            withContext(Dispatchers.IO) {
                with(PolyStyleLauncher(
                    driveReady, searchReady, parkingReady, this@StyleLoader,
                    driveGeo, driveText, drivePath, driveTextId,
                    searchGeo, searchText, searchPath, searchTextId,
                    parkingInfo,
                )) { invoke() }
            }

            // The deferred action runs back on realmDb after the launcher has finished.
            withContext(CoroutineDispatchers.cacheDispatchers.realmDb) {
                DeferredLoadAction(
                    driveReady, this@StyleLoader,
                    driveTextId, searchReady, searchTextId,
                    parkingReady
                )()
            }

            // The managers are read again because the steps above may have set them.
            driveReady.element = ManagerHolder.routeManager != null
            searchReady.element = ManagerHolder.guideManager != null

            // For example, a missing drive style with the search style present gives Drive Style
            // is Null. If both are missing, the result is style both is Null, regardless of
            // parking.
            val errorMessage = when {
                !driveReady.element && !searchReady.element -> "style both is Null"
                !driveReady.element -> "Drive Style is Null"
                !searchReady.element -> "Search Style is Null"
                !parkingReady.element -> "Parking Style is Null"
                else -> ""
            }
            parkingReady.element = !MapSettings.enabled || ManagerHolder.poiManager != null

            // On failure the error carries code C502, for example Realm In Style load fail :
            // [Search Style is Null]. On success the callback receives null.
            val error = if (driveReady.element && searchReady.element && parkingReady.element) {
                null
            } else {
                errorWithCode("C502", "Realm In Style load fail : [$errorMessage]")
            }
            callback?.invoke(error)
        }

        // Same as checkStyles, plus the extra drive and extra search styles.
        suspend fun checkExtraStyles(callback: ((KNError?) -> Unit)?) {
            if (resetState() == null) {
                callback?.invoke(errorWithCode("C000", "Loader is not initialized yet"))
                return
            }

            val nativeLangType = MapSettings.language

            val geoKeys = when (nativeLangType) {
                KNLanguageType.KNLanguageType_KOREAN -> {
                    TextKeyGroup(11001, "text/ko/text_default.style") to
                            TextKeyGroup(11003, "text/ko/text_search.style")
                }
                else -> {
                    TextKeyGroup(11002, "text/en/text_default.style") to
                            TextKeyGroup(11004, "text/en/text_search.style")
                }
            }
            val geoTextKeys = geoKeys.first
            val searchTextKeys = geoKeys.second

            // Extra text groups use 11005 and 11007 for Korean, and 11006 and 11008 otherwise.
            val extraKeys = when (MapSettings.language) {
                KNLanguageType.KNLanguageType_KOREAN -> {
                    TextKeyGroup(11005, "extra/text/ko/text_default.style") to
                            TextKeyGroup(11007, "extra/text/ko/text_search.style")
                }
                else -> {
                    TextKeyGroup(11006, "extra/text/en/text_default.style") to
                            TextKeyGroup(11008, "extra/text/en/text_search.style")
                }
            }
            val extraTextKeys = extraKeys.first
            val extraSearchTextKeys = extraKeys.second

            val drivePath = geoTextKeys.stylePath
            val driveTextId = geoTextKeys.key
            val searchPath = searchTextKeys.stylePath
            val searchTextId = searchTextKeys.key
            val extraDrivePath = extraTextKeys.stylePath
            val extraDriveTextId = extraTextKeys.key
            val extraSearchPath = extraSearchTextKeys.stylePath
            val extraSearchTextId = extraSearchTextKeys.key

            var driveGeo: Map<String, Serializable>? = null
            var driveText: Map<String, Serializable>? = null
            var searchGeo: Map<String, Serializable>? = null
            var searchText: Map<String, Serializable>? = null
            var parkingInfo: Map<String, Serializable>? = null
            var routeInfo: Map<String, Serializable>? = null
            var routeText: Map<String, Serializable>? = null
            var trafficInfo: Map<String, Serializable>? = null
            var trafficText: Map<String, Serializable>? = null

            // Besides the three basic reads, loadSubStyles publishes trafficManager and
            // loadAltStyles publishes searchManager.
            withContext(CoroutineDispatchers.cacheDispatchers.realmDb) {
                val driveResult = loadMainStyles(driveTextId)
                driveGeo = driveResult.first
                driveText = driveResult.second

                val searchResult = loadFallbackStyles(searchTextId)
                searchGeo = searchResult.first
                searchText = searchResult.second

                parkingInfo = loadTrafficStyles()

                val routeResult = loadSubStyles(extraDriveTextId)
                routeInfo = routeResult.first
                routeText = routeResult.second

                val trafficResult = loadAltStyles(extraSearchTextId)
                trafficInfo = trafficResult.first
                trafficText = trafficResult.second
            }

            val routeReady = Ref.BooleanRef()
            routeReady.element = ManagerHolder.routeManager != null
            val searchReady = Ref.BooleanRef()
            searchReady.element = ManagerHolder.guideManager != null
            val poiReady = Ref.BooleanRef()
            poiReady.element = !MapSettings.enabled || ManagerHolder.poiManager != null
            // guideReady follows trafficManager, and trafficReady follows searchManager.
            val guideReady = Ref.BooleanRef()
            guideReady.element = ManagerHolder.trafficManager != null
            val trafficReady = Ref.BooleanRef()
            trafficReady.element = ManagerHolder.searchManager != null

            // All five styles must already be present for the early success return.
            if (routeReady.element && searchReady.element && poiReady.element && guideReady.element && trafficReady.element) {
                callback?.invoke(null)
                return
            }

            // The launcher receives every flag, together with the stored version and md5 maps,
            // paths and ids for the five styles.
            withContext(Dispatchers.IO) {
                with(SearchStyleLauncher(
                    routeReady, searchReady, poiReady, guideReady, trafficReady,
                    this@StyleLoader,
                    driveGeo, driveText, drivePath, driveTextId,
                    searchGeo, searchText, searchPath, searchTextId,
                    parkingInfo, routeInfo, routeText, extraDrivePath, extraDriveTextId,
                    trafficInfo, trafficText, extraSearchPath, extraSearchTextId
                )) { invoke() }
            }

            // The pending actions run on realmDb once the launcher has returned.
            withContext(CoroutineDispatchers.cacheDispatchers.realmDb) {
                with(PendingActionRunner(
                    routeReady, this@StyleLoader,
                    driveTextId, searchReady, searchTextId,
                    poiReady, guideReady, extraDriveTextId,
                    trafficReady, extraSearchTextId
                )) { invoke() }
            }

            // All five flags are recomputed from the managers before the messages are chosen.
            routeReady.element = ManagerHolder.routeManager != null
            searchReady.element = ManagerHolder.guideManager != null
            poiReady.element = !MapSettings.enabled || ManagerHolder.poiManager != null
            guideReady.element = ManagerHolder.trafficManager != null
            trafficReady.element = ManagerHolder.searchManager != null

            val routeErrorMessage = when {
                !routeReady.element && !searchReady.element -> "style both is Null"
                !routeReady.element -> "Drive Style is Null"
                !searchReady.element -> "Search Style is Null"
                !poiReady.element -> "Parking Style is Null"
                else -> ""
            }
            // The extra message is chosen independently of the basic one, so both can report
            // missing styles at the same time.
            val trafficErrorMessage = when {
                !guideReady.element && !trafficReady.element -> "extra style both is Null"
                !guideReady.element -> "Extra Drive Style is Null"
                !trafficReady.element -> "Extra Search Style is Null"
                else -> ""
            }

            val error = if (routeReady.element && searchReady.element && poiReady.element && guideReady.element && trafficReady.element) {
                null
            } else {
                // C503 combines both messages. For example, with only the extra drive style
                // missing, the text is Realm In Extra Style load fail : []Extra:[Extra Drive Style
                // is Null].
                errorWithCode("C503", "Realm In Extra Style load fail : [$routeErrorMessage]Extra:[$trafficErrorMessage]")
            }
            callback?.invoke(error)
        }

        /**
         * Reads resource 10000 and the text group given by statusCode. It always returns their
         * version and md5, using 0 and an empty string for a missing row. It sets routeManager
         * only when both rows exist and match MapSettings.mapVersion; otherwise the manager keeps
         * whatever it held.
         */
        fun loadMainStyles(statusCode: Int): Pair<Map<String, Serializable>, Map<String, Serializable>> {
            val r = realm
            val r2 = realm
            // A null realm skips the lookup and leaves the entity null, so nothing is published
            // and the maps hold their defaults.
            val geoEntity = if (r != null) {
                RealmFinder.findFirstEqual(
                    r,
                    ResourceEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    10000,
                    "query.equalTo(\"id\", id)"
                ) as ResourceEntity?
            } else null
            val textGroupEntity = if (r2 != null) {
                RealmFinder.findFirstEqual(
                    r2,
                    ResourceGroupEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    statusCode,
                    "query.equalTo(\"id\", id)"
                ) as ResourceGroupEntity?
            } else null

            // For example, mapVersion 12 with geo version 12 and text version 11 publishes
            // nothing, but both versions are still reported.
            val geoVersionOk = geoEntity != null && geoEntity.version == MapSettings.mapVersion
            val textVersionOk = textGroupEntity != null && textGroupEntity.version == MapSettings.mapVersion

            val geoResult = mapOf<String, Serializable>(
                "version" to (geoEntity?.version ?: 0),
                "md5" to (geoEntity?.md5 ?: "")
            )
            val textResult = mapOf<String, Serializable>(
                "version" to (textGroupEntity?.version ?: 0),
                "md5" to (textGroupEntity?.md5 ?: "")
            )

            if (geoVersionOk && textVersionOk && geoEntity != null && textGroupEntity != null) {
                // scales become the day background colour and offsets the night colour, and either
                // may be null. An empty or null item list yields null polyStyles rather than an
                // empty map.
                val geoColors = ThemeColors(
                    dayBackgroundColor = geoEntity.scales?.toFloatArray(),
                    nightBackgroundColor = geoEntity.offsets?.toFloatArray(),
                    polyStyles = geoEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            // Items are keyed by index in stored order, and a duplicate index
                            // keeps the later style. An item whose conversion throws is skipped,
                            // so one bad entry does not fail the whole style.
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toStyleLayer(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                // Text styles are built from the group's items under the same empty-list,
                // duplicate and failure rules.
                val textStyleSet = TextStyleSet(
                    textStyles = textGroupEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toStyleLayer(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                // The new MapStyle replaces any previous routeManager.
                ManagerHolder.routeManager = MapStyle(geoColors, textStyleSet)
            }

            return geoResult to textResult
        }

        /**
         * Same steps as loadMainStyles for resource 10002; the result is published as
         * trafficManager.
         */
        fun loadSubStyles(statusCode: Int): Pair<Map<String, Serializable>, Map<String, Serializable>> {
            val r = realm
            val r2 = realm
            val geoEntity = if (r != null) {
                RealmFinder.findFirstEqual(
                    r,
                    ResourceEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    10002,
                    "query.equalTo(\"id\", id)"
                ) as ResourceEntity?
            } else null
            val textGroupEntity = if (r2 != null) {
                RealmFinder.findFirstEqual(
                    r2,
                    ResourceGroupEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    statusCode,
                    "query.equalTo(\"id\", id)"
                ) as ResourceGroupEntity?
            } else null

            val geoVersionOk = geoEntity != null && geoEntity.version == MapSettings.mapVersion
            val textVersionOk = textGroupEntity != null && textGroupEntity.version == MapSettings.mapVersion

            val geoResult = mapOf<String, Serializable>(
                "version" to (geoEntity?.version ?: 0),
                "md5" to (geoEntity?.md5 ?: "")
            )
            val textResult = mapOf<String, Serializable>(
                "version" to (textGroupEntity?.version ?: 0),
                "md5" to (textGroupEntity?.md5 ?: "")
            )

            if (geoVersionOk && textVersionOk && geoEntity != null && textGroupEntity != null) {
                val geoColors = ThemeColors(
                    dayBackgroundColor = geoEntity.scales?.toFloatArray(),
                    nightBackgroundColor = geoEntity.offsets?.toFloatArray(),
                    polyStyles = geoEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toStyleLayer(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                val textStyleSet = TextStyleSet(
                    textStyles = textGroupEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toStyleLayer(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                // Set only when both rows match mapVersion; otherwise left as it was.
                ManagerHolder.trafficManager = MapStyle(geoColors, textStyleSet)
            }

            return geoResult to textResult
        }

        /**
         * Same steps as loadMainStyles for resource 10003; the result is published as
         * searchManager.
         */
        fun loadAltStyles(statusCode: Int): Pair<Map<String, Serializable>, Map<String, Serializable>> {
            val r = realm
            val r2 = realm
            val geoEntity = if (r != null) {
                RealmFinder.findFirstEqual(
                    r,
                    ResourceEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    10003,
                    "query.equalTo(\"id\", id)"
                ) as ResourceEntity?
            } else null
            val textGroupEntity = if (r2 != null) {
                RealmFinder.findFirstEqual(
                    r2,
                    ResourceGroupEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    statusCode,
                    "query.equalTo(\"id\", id)"
                ) as ResourceGroupEntity?
            } else null

            val geoVersionOk = geoEntity != null && geoEntity.version == MapSettings.mapVersion
            val textVersionOk = textGroupEntity != null && textGroupEntity.version == MapSettings.mapVersion

            val geoResult = mapOf<String, Serializable>(
                "version" to (geoEntity?.version ?: 0),
                "md5" to (geoEntity?.md5 ?: "")
            )
            val textResult = mapOf<String, Serializable>(
                "version" to (textGroupEntity?.version ?: 0),
                "md5" to (textGroupEntity?.md5 ?: "")
            )

            if (geoVersionOk && textVersionOk && geoEntity != null && textGroupEntity != null) {
                val geoColors = ThemeColors(
                    dayBackgroundColor = geoEntity.scales?.toFloatArray(),
                    nightBackgroundColor = geoEntity.offsets?.toFloatArray(),
                    polyStyles = geoEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toStyleLayer(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                val textStyleSet = TextStyleSet(
                    textStyles = textGroupEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toStyleLayer(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                // Set only when both rows match mapVersion; otherwise left as it was.
                ManagerHolder.searchManager = MapStyle(geoColors, textStyleSet)
            }

            return geoResult to textResult
        }

        /**
         * Same steps as loadMainStyles for resource 10001; the result is published as
         * guideManager.
         */
        fun loadFallbackStyles(statusCode: Int): Pair<Map<String, Serializable>, Map<String, Serializable>> {
            val r = realm
            val r2 = realm
            val geoEntity = if (r != null) {
                RealmFinder.findFirstEqual(
                    r,
                    ResourceEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    10001,
                    "query.equalTo(\"id\", id)"
                ) as ResourceEntity?
            } else null
            val textGroupEntity = if (r2 != null) {
                RealmFinder.findFirstEqual(
                    r2,
                    ResourceGroupEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    statusCode,
                    "query.equalTo(\"id\", id)"
                ) as ResourceGroupEntity?
            } else null

            val geoVersionOk = geoEntity != null && geoEntity.version == MapSettings.mapVersion
            val textVersionOk = textGroupEntity != null && textGroupEntity.version == MapSettings.mapVersion

            val geoResult = mapOf<String, Serializable>(
                "version" to (geoEntity?.version ?: 0),
                "md5" to (geoEntity?.md5 ?: "")
            )
            val textResult = mapOf<String, Serializable>(
                "version" to (textGroupEntity?.version ?: 0),
                "md5" to (textGroupEntity?.md5 ?: "")
            )

            if (geoVersionOk && textVersionOk && geoEntity != null && textGroupEntity != null) {
                val geoColors = ThemeColors(
                    dayBackgroundColor = geoEntity.scales?.toFloatArray(),
                    nightBackgroundColor = geoEntity.offsets?.toFloatArray(),
                    polyStyles = geoEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toStyleLayer(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                val textStyleSet = TextStyleSet(
                    textStyles = textGroupEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toStyleLayer(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                // Set only when both rows match mapVersion; otherwise left as it was.
                ManagerHolder.guideManager = MapStyle(geoColors, textStyleSet)
            }

            return geoResult to textResult
        }

        /**
         * Reads the resource and the text group that share id 12000, checked against
         * MapSettings.parkinglotVersion rather than mapVersion.
         */
        fun loadTrafficStyles(): Map<String, Serializable> {
            val r = realm
            val r2 = realm
            val id = 12000
            val geoEntity = if (r != null) {
                RealmFinder.findFirstEqual(
                    r,
                    ResourceEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    id,
                    "query.equalTo(\"id\", id)"
                ) as ResourceEntity?
            } else null
            val textGroupEntity = if (r2 != null) {
                RealmFinder.findFirstEqual(
                    r2,
                    ResourceGroupEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    id,
                    "query.equalTo(\"id\", id)"
                ) as ResourceGroupEntity?
            } else null

            // Both rows must carry parkinglotVersion. For example, a resource at the right version
            // with an older text group publishes nothing.
            val versionOk = geoEntity != null && geoEntity.version == MapSettings.parkinglotVersion
            val textVersionOk = textGroupEntity != null && textGroupEntity.version == MapSettings.parkinglotVersion

            // Only the resource row's version and md5 are returned; the text group's version is
            // checked but not reported.
            val geoResult = mapOf<String, Serializable>(
                "version" to (geoEntity?.version ?: 0),
                "md5" to (geoEntity?.md5 ?: "")
            )

            // When MapSettings.enabled is false, poiManager is never published here, and the
            // readiness checks then treat parking as ready.
            if (MapSettings.enabled &&
                versionOk && textVersionOk && geoEntity != null && textGroupEntity != null
            ) {
                val geoColors = ThemeColors(
                    dayBackgroundColor = geoEntity.scales?.toFloatArray(),
                    nightBackgroundColor = geoEntity.offsets?.toFloatArray(),
                    polyStyles = geoEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toStyleLayer(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                val textStyleSet = TextStyleSet(
                    textStyles = textGroupEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toStyleLayer(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                // The new MapStyle replaces any previous poiManager.
                ManagerHolder.poiManager = MapStyle(geoColors, textStyleSet)
            }

            // A missing row reports version 0 and an empty md5.
            return geoResult
        }

    }
}
