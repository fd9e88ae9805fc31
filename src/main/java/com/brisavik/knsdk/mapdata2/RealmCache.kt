package com.brisavik.knsdk.mapdata2

import android.os.Build
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.cache.IndoorMeshRecord
import com.brisavik.knsdk.cache.KoreanLabelMeshRecord
import com.brisavik.knsdk.cache.LabelMeshRecord
import com.brisavik.knsdk.cache.PoiMeshRecord
import com.brisavik.knsdk.cache.VectorMeshRecord
import com.brisavik.knsdk.cache3.IndoorMeshEntry
import com.brisavik.knsdk.cache3.LabelMeshEntry
import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.cache3.PoiMeshEntry
import com.brisavik.knsdk.cache3.VectorMeshEntry
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.convert.MapDataConverter
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.ByteConverters
import com.brisavik.knsdk.layer2.FlaggedLayerItem
import com.brisavik.knsdk.layer2.GeometryLayer
import com.brisavik.knsdk.layer2.LabelLayer
import com.brisavik.knsdk.layer2.TextLayer
import com.brisavik.knsdk.api.StateListener
import com.brisavik.knsdk.loader.MeshRequestLoader.ClearGFlagCallback
import com.brisavik.knsdk.mapgeometry.PoiObject
import com.brisavik.knsdk.mapgeometry.TextObject
import com.brisavik.knsdk.mesh.IndoorMesh
import com.brisavik.knsdk.mesh.LabelMesh
import com.brisavik.knsdk.mesh.PoiMesh
import com.brisavik.knsdk.mesh.VectorMesh
import com.brisavik.knsdk.realmmesh.RealmIndoorMesh
import com.brisavik.knsdk.realmmesh.RealmKoreanLabelMesh
import com.brisavik.knsdk.realmmesh.RealmLabelMesh
import com.brisavik.knsdk.realmmesh.RealmPoiMesh
import com.brisavik.knsdk.realmmesh.RealmVectorMesh
import com.brisavik.knsdk.realmmodel.CachedFile
import com.brisavik.knsdk.state2.MapSettings
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Sorts mesh requests by where their data can come from: the memory cache, a decoded mesh stored
 * in Realm, a raw record stored in Realm, or nothing. Each loader writes only into the collections
 * passed to it. An entry already held in memory lands in none of them.
 */
class MeshLoader : StateListener {
    var counter = 0

    /**
     * Tiered by Android API level: below 28 gives 150, 28 gives 250, 29 gives 400, and 30 or above
     * gives 600. The value is fixed when the loader is built.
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
    fun loadVectorMeshes(
        entries: List<VectorMeshEntry>?,
        batches: MutableMap<Int?, MeshBatch<VectorMesh>>,
        rawEntries: ArrayList<VectorMeshEntry>,
        pendingEntries: ArrayList<VectorMeshEntry>
    ) {
        // A null list means nothing was requested, and all output collections stay untouched.
        if (entries == null) return
        for (entry in entries) {
            // Already held in memory
            val cached = MapCacheService.dataSource.vectorMeshCaches
                ?.get(entry.index)
                ?.getEntry(entry.cacheKey)
            // A memory hit is skipped without changing its state or adding it to any output.
            if (cached != null) continue

            val meshId = entry.meshId
            // With no open Realm this lookup and the raw-record lookup both give null. The entry
            // then falls through to pendingEntries with state 1.
            val realmMesh = RealmCache.realm?.let {
                RealmFinder.findFirstEqual(
                    it, RealmVectorMesh::class.java, "this.where(T::class.java)", "id", meshId,
                    "query.equalTo(\"id\", id)"
                ) as RealmVectorMesh?
            }
            if (realmMesh != null) {
                val version = realmMesh.version
                val vectorMesh = VectorMesh()
                vectorMesh.isLocal = true
                val bounds = realmMesh.mbr
                // Missing stored bounds leave mbr null rather than an empty rectangle.
                vectorMesh.mbr = if (bounds != null) {
                    val min = bounds.min
                    val max = bounds.max
                    MBR(IntPoint(min.x, min.y), IntPoint(max.x, max.y))
                } else {
                    null
                }
                val layers = ArrayList<FlaggedLayerItem>()
                // Null stored layers are dropped, so the mesh can hold fewer layers than were
                // stored.
                for (layer in realmMesh.layers) {
                    if (layer != null) {
                        layers.add(MapDataConverter.toFlaggedLayerItem(layer))
                    }
                }
                vectorMesh.layers = layers
                vectorMesh.version = version
                // Flagging happens before the version check, so batched and pending meshes both
                // carry the flag.
                if (entry.layerFlag) {
                    for (layer in layers) {
                        layer.flagged = true
                    }
                }
                // Only an exact version match is batched for direct use.
                if (version == entry.version) {
                    // getOrPut creates the batch for an index on first use, so only indices with
                    // at least one usable mesh appear in batches.
                    batches.getOrPut(entry.index) { MeshBatch() }.add(meshId, vectorMesh, entry.cacheKey)
                    continue
                }
                // Version differs: queue the entry together with the stored mesh
                entry.expireTime = realmMesh.expireTime
                entry.mesh = vectorMesh
                entry.version = version
                entry.state = 2
                pendingEntries.add(entry)
                continue
            }
            val record = RealmCache.realm?.let {
                RealmFinder.findFirstEqual(
                    it, VectorMeshRecord::class.java, "this.where(T::class.java)", "id", meshId,
                    "query.equalTo(\"id\", id)"
                ) as VectorMeshRecord?
            }
            // A raw record is used only when its version equals the requested one. Its bytes and
            // expiry travel with the entry for later decoding.
            if (record != null && record.version == entry.version) {
                entry.rawData = record.data
                entry.expireTime = record.expireTime
                entry.state = 1
                rawEntries.add(entry)
            } else {
                // Both raw-record outcomes set state 1. Only the output list tells a usable raw
                // record apart from a missing or outdated one.
                entry.state = 1
                pendingEntries.add(entry)
            }
            // The id is recorded whenever a raw record exists, including one whose version did not
            // match and whose entry went to pendingEntries.
            if (record != null) {
                RealmCache.rawRecordIds.vectorMeshIds.add(meshId)
            }
        }
    }

    /**
     * Sorts indoor entries the same way as loadVectorMeshes. The indoor mesh gets no isLocal flag
     * or bounds here.
     */
    fun loadIndoorMeshes(
        entries: List<IndoorMeshEntry>?,
        batches: MutableMap<Int?, MeshBatch<IndoorMesh>>,
        rawEntries: ArrayList<IndoorMeshEntry>,
        pendingEntries: ArrayList<IndoorMeshEntry>
    ) {
        if (entries == null) return
        for (entry in entries) {
            val cached = MapCacheService.dataSource.indoorMeshCaches
                ?.get(entry.index)
                ?.getEntry(entry.cacheKey)
            if (cached != null) continue

            val meshId = entry.meshId
            val realmMesh = RealmCache.realm?.let {
                RealmFinder.findFirstEqual(
                    it, RealmIndoorMesh::class.java, "this.where(T::class.java)", "id", meshId,
                    "query.equalTo(\"id\", id)"
                ) as RealmIndoorMesh?
            }
            if (realmMesh != null) {
                val version = realmMesh.version
                val indoorMesh = IndoorMesh()
                // LinkedHashMap keeps the stored floor order. A repeated floor number replaces the
                // earlier floor but keeps that floor's original position.
                val floors = LinkedHashMap<Int?, IndoorMesh.Floor>()
                for (floorEntry in realmMesh.floors) {
                    val floorNumber = floorEntry.floor
                    val floorMesh = floorEntry.floorMesh
                    val floor = IndoorMesh.Floor()
                    val layers = ArrayList<GeometryLayer>()
                    val textLayers = ArrayList<TextLayer>()
                    val overlayTextLayers = ArrayList<TextLayer>()
                    for (layer in floorMesh.layers) {
                        layers.add(MapDataConverter.toGeometryLayer(layer))
                    }
                    for (layer in floorMesh.textLayers) {
                        val textLayer = TextLayer()
                        textLayer.layerId = layer.layerId
                        textLayer.styleId = layer.styleId
                        val languageTexts = layer.languageTexts
                        // A layer without language groups gets a null map, not an empty one.
                        val textsByLanguage = if (languageTexts != null) {
                            val byLanguage = LinkedHashMap<KNLanguageType, ArrayList<TextObject>>()
                            for (group in languageTexts) {
                                // If two groups carry the same language, the later group replaces
                                // the earlier group's texts.
                                val type = KNLanguageType.fromValue(group.language)
                                val realmTexts = group.texts
                                val textObjects = ArrayList<TextObject>()
                                if (realmTexts != null) {
                                    for (realmText in realmTexts) {
                                        val textObject = TextObject()
                                        val position = realmText.position
                                        // Position stays at the TextObject default when it is
                                        // absent or cannot be converted.
                                        if (position != null) {
                                            val point = MapDataConverter.toFloatPoint(position)
                                            if (point != null) {
                                                textObject.position = point
                                            }
                                        }
                                        val lines = realmText.lines
                                        // Lines are copied into a new array, and null is passed
                                        // through as null.
                                        textObject.updateLines(if (lines != null) Array(lines.size) { lines[it] } else null)
                                        val code = realmText.code
                                        if (code != null) {
                                            textObject.code = code.toLong()
                                        }
                                        val rotation = realmText.rotation
                                        if (rotation != null) {
                                            textObject.rotation = rotation.toFloat()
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
                        textLayer.textsByLanguage = textsByLanguage
                        textLayers.add(textLayer)
                    }
                    // Overlay text layers are built exactly like the text layers above but go into
                    // a separate list.
                    for (layer in floorMesh.overlayTextLayers) {
                        val textLayer = TextLayer()
                        textLayer.layerId = layer.layerId
                        textLayer.styleId = layer.styleId
                        val languageTexts = layer.languageTexts
                        val textsByLanguage = if (languageTexts != null) {
                            val byLanguage = LinkedHashMap<KNLanguageType, ArrayList<TextObject>>()
                            for (group in languageTexts) {
                                val type = KNLanguageType.fromValue(group.language)
                                val realmTexts = group.texts
                                val textObjects = ArrayList<TextObject>()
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
                                        textObject.updateLines(if (lines != null) Array(lines.size) { lines[it] } else null)
                                        val code = realmText.code
                                        if (code != null) {
                                            textObject.code = code.toLong()
                                        }
                                        val rotation = realmText.rotation
                                        if (rotation != null) {
                                            textObject.rotation = rotation.toFloat()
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
                        textLayer.textsByLanguage = textsByLanguage
                        overlayTextLayers.add(textLayer)
                    }
                    floor.floorName = floorMesh.floorName
                    floor.floorCode = floorMesh.floorCode
                    floor.layers = layers
                    floor.textLayers = textLayers
                    floor.overlayTextLayers = overlayTextLayers
                    floors[floorNumber] = floor
                }
                indoorMesh.floors = floors
                // The mesh goes into the memory cache before the version check, so a mesh with an
                // outdated version is cached in memory too, not only one that matches.
                MapCacheService.putIndoorMesh(meshId, indoorMesh)
                if (version == entry.version) {
                    batches.getOrPut(entry.index) { MeshBatch() }.add(meshId, indoorMesh, entry.cacheKey)
                } else {
                    entry.expireTime = realmMesh.expireTime
                    entry.mesh = indoorMesh
                    entry.version = version
                    entry.state = 2
                    pendingEntries.add(entry)
                }
            } else {
                val record = RealmCache.realm?.let {
                    RealmFinder.findFirstEqual(
                        it, IndoorMeshRecord::class.java, "this.where(T::class.java)", "id", meshId,
                        "query.equalTo(\"id\", id)"
                    ) as IndoorMeshRecord?
                }
                // Same raw-record rule as for vector meshes: only an exact version match goes to
                // rawEntries.
                if (record != null && record.version == entry.version) {
                    entry.rawData = record.data
                    entry.expireTime = record.expireTime
                    entry.state = 1
                    rawEntries.add(entry)
                } else {
                    entry.state = 1
                    pendingEntries.add(entry)
                }
                if (record != null) {
                    RealmCache.rawRecordIds.indoorMeshIds.add(meshId)
                }
            }
        }
    }

    /** Korean uses its own Realm tables; every other language reads the default label tables. */
    fun loadLabelMeshes(
        entries: List<LabelMeshEntry>?,
        batches: MutableMap<Int?, MeshBatch<LabelMesh>>,
        rawEntries: ArrayList<LabelMeshEntry>,
        pendingEntries: ArrayList<LabelMeshEntry>
    ) {
        // The language is read once per call, so every entry in the call uses the same table set.
        val language = MapSettings.language
        when (language) {
            KNLanguageType.KNLanguageType_KOREAN -> {
                if (entries != null) {
                    for (entry in entries) {
                        val cached = MapCacheService.dataSource.labelMeshCaches
                            ?.get(entry.index)
                            ?.getEntry(entry.cacheKey)
                        if (cached != null) continue

                        val meshId = entry.meshId
                        val realmMesh = RealmCache.realm?.let {
                            RealmFinder.findFirstEqual(
                                it, RealmKoreanLabelMesh::class.java, "this.where(T::class.java)", "id", meshId,
                                "query.equalTo(\"id\", id)"
                            ) as RealmKoreanLabelMesh?
                        }
                        if (realmMesh != null) {
                            val version = realmMesh.version
                            val labelMesh = LabelMesh()
                            labelMesh.isLocal = true
                            val bounds = realmMesh.mbr
                            labelMesh.mbr = if (bounds != null) {
                                val min = bounds.min
                                val max = bounds.max
                                MBR(IntPoint(min.x, min.y), IntPoint(max.x, max.y))
                            } else {
                                null
                            }
                            val layers = ArrayList<LabelLayer>()
                            for (layer in realmMesh.layers) {
                                // Null stored layers are dropped here as in the other loaders.
                                if (layer != null) {
                                    val labelLayer = LabelLayer()
                                    labelLayer.layerId = layer.layerId
                                    val realmTexts = layer.texts
                                    val texts: ArrayList<TextObject>?
                                    if (realmTexts != null) {
                                        texts = ArrayList()
                                        for (realmText in realmTexts) {
                                            val textObject = TextObject()
                                            val position = realmText.position
                                            if (position != null) {
                                                // Stored position bytes are decoded as floats. Fewer
                                                // than two floats leave the position unset, and any
                                                // floats after the second are ignored.
                                                val floats = ByteConverters.toFloatArray(position)
                                                val point = if (floats.size < 2) null else FloatPoint(floats[0], floats[1])
                                                if (point != null) {
                                                    textObject.position = point
                                                }
                                            }
                                            val lines = realmText.lines
                                            textObject.updateLines(if (lines != null) Array(lines.size) { lines[it] } else null)
                                            val code = realmText.code
                                            if (code != null) {
                                                textObject.code = code.toLong()
                                            }
                                            val rotation = realmText.rotation
                                            if (rotation != null) {
                                                textObject.rotation = rotation.toFloat()
                                            }
                                            texts.add(textObject)
                                        }
                                    } else {
                                        texts = null
                                    }
                                    labelLayer.texts = texts
                                    labelLayer.styleId = layer.styleId
                                    layers.add(labelLayer)
                                }
                            }
                            labelMesh.layers = layers
                            val secondaryLayers = ArrayList<LabelLayer>()
                            for (layer in realmMesh.secondaryLayers) {
                                if (layer != null) {
                                    val labelLayer = LabelLayer()
                                    labelLayer.layerId = layer.layerId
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
                                            textObject.updateLines(if (lines != null) Array(lines.size) { lines[it] } else null)
                                            val code = realmText.code
                                            if (code != null) {
                                                textObject.code = code.toLong()
                                            }
                                            val rotation = realmText.rotation
                                            if (rotation != null) {
                                                textObject.rotation = rotation.toFloat()
                                            }
                                            texts.add(textObject)
                                        }
                                    } else {
                                        texts = null
                                    }
                                    labelLayer.texts = texts
                                    labelLayer.styleId = layer.styleId
                                    secondaryLayers.add(labelLayer)
                                }
                            }
                            labelMesh.secondaryLayers = secondaryLayers
                            if (version == entry.version) {
                                batches.getOrPut(entry.index) { MeshBatch() }.add(meshId, labelMesh, entry.cacheKey)
                            } else {
                                entry.expireTime = realmMesh.expireTime
                                entry.mesh = labelMesh
                                entry.version = version
                                entry.state = 2
                                pendingEntries.add(entry)
                            }
                            // Both version outcomes end here, so the raw-record table is read only
                            // when no stored Korean mesh exists.
                            continue
                        }
                        val record = RealmCache.realm?.let {
                            RealmFinder.findFirstEqual(
                                it, KoreanLabelMeshRecord::class.java, "this.where(T::class.java)", "id", meshId,
                                "query.equalTo(\"id\", id)"
                            ) as KoreanLabelMeshRecord?
                        }
                        if (record != null && record.version == entry.version) {
                            entry.rawData = record.data
                            entry.expireTime = record.expireTime
                            entry.state = 1
                            rawEntries.add(entry)
                        } else {
                            entry.state = 1
                            pendingEntries.add(entry)
                        }
                        // The id is recorded even when the record's version did not match.
                        if (record != null) {
                            // Korean raw record ids are kept in their own set, separate from
                            // labelMeshIds used by the other languages.
                            RealmCache.rawRecordIds.koreanLabelMeshIds.add(meshId)
                        }
                    }
                }
            }
            else -> {
                if (entries != null) {
                    for (entry in entries) {
                        val cached = MapCacheService.dataSource.labelMeshCaches
                            ?.get(entry.index)
                            ?.getEntry(entry.cacheKey)
                        if (cached != null) continue

                        val meshId = entry.meshId
                        val realmMesh = RealmCache.realm?.let {
                            RealmFinder.findFirstEqual(
                                it, RealmLabelMesh::class.java, "this.where(T::class.java)", "id", meshId,
                                "query.equalTo(\"id\", id)"
                            ) as RealmLabelMesh?
                        }
                        if (realmMesh != null) {
                            val version = realmMesh.version
                            val labelMesh = LabelMesh()
                            labelMesh.isLocal = true
                            val bounds = realmMesh.mbr
                            labelMesh.mbr = if (bounds != null) {
                                val min = bounds.min
                                val max = bounds.max
                                MBR(IntPoint(min.x, min.y), IntPoint(max.x, max.y))
                            } else {
                                null
                            }
                            val layers = ArrayList<LabelLayer>()
                            for (layer in realmMesh.layers) {
                                if (layer != null) {
                                    val labelLayer = LabelLayer()
                                    labelLayer.layerId = layer.layerId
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
                                            textObject.updateLines(if (lines != null) Array(lines.size) { lines[it] } else null)
                                            val code = realmText.code
                                            if (code != null) {
                                                textObject.code = code.toLong()
                                            }
                                            val rotation = realmText.rotation
                                            if (rotation != null) {
                                                textObject.rotation = rotation.toFloat()
                                            }
                                            texts.add(textObject)
                                        }
                                    } else {
                                        texts = null
                                    }
                                    labelLayer.texts = texts
                                    labelLayer.styleId = layer.styleId
                                    layers.add(labelLayer)
                                }
                            }
                            labelMesh.layers = layers
                            val secondaryLayers = ArrayList<LabelLayer>()
                            for (layer in realmMesh.secondaryLayers) {
                                if (layer != null) {
                                    val labelLayer = LabelLayer()
                                    labelLayer.layerId = layer.layerId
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
                                            textObject.updateLines(if (lines != null) Array(lines.size) { lines[it] } else null)
                                            val code = realmText.code
                                            if (code != null) {
                                                textObject.code = code.toLong()
                                            }
                                            val rotation = realmText.rotation
                                            if (rotation != null) {
                                                textObject.rotation = rotation.toFloat()
                                            }
                                            texts.add(textObject)
                                        }
                                    } else {
                                        texts = null
                                    }
                                    labelLayer.texts = texts
                                    labelLayer.styleId = layer.styleId
                                    secondaryLayers.add(labelLayer)
                                }
                            }
                            labelMesh.secondaryLayers = secondaryLayers
                            if (version == entry.version) {
                                batches.getOrPut(entry.index) { MeshBatch() }.add(meshId, labelMesh, entry.cacheKey)
                                // Unlike the Korean branch, this branch continues on each path
                                // separately. Either way the raw-record lookup below runs only
                                // when no stored mesh was found.
                                continue
                            }
                            entry.expireTime = realmMesh.expireTime
                            entry.mesh = labelMesh
                            entry.version = version
                            entry.state = 2
                            pendingEntries.add(entry)
                            continue
                        }
                        val record = RealmCache.realm?.let {
                            RealmFinder.findFirstEqual(
                                it, LabelMeshRecord::class.java, "this.where(T::class.java)", "id", meshId,
                                "query.equalTo(\"id\", id)"
                            ) as LabelMeshRecord?
                        }
                        if (record != null && record.version == entry.version) {
                            entry.rawData = record.data
                            entry.expireTime = record.expireTime
                            entry.state = 1
                            rawEntries.add(entry)
                        } else {
                            entry.state = 1
                            pendingEntries.add(entry)
                        }
                        if (record != null) {
                            RealmCache.rawRecordIds.labelMeshIds.add(meshId)
                        }
                    }
                }
            }
        }
    }

    fun loadPoiMeshes(
        entries: List<PoiMeshEntry>?,
        batches: MutableMap<Int?, MeshBatch<PoiMesh>>,
        rawEntries: ArrayList<PoiMeshEntry>,
        pendingEntries: ArrayList<PoiMeshEntry>
    ) {
        if (entries == null) return
        for (entry in entries) {
            val cached = MapCacheService.dataSource.poiMeshCaches
                ?.get(entry.index)
                ?.getEntry(entry.cacheKey)
            if (cached != null) continue

            val meshId = entry.meshId
            val realmMesh = RealmCache.realm?.let {
                RealmFinder.findFirstEqual(
                    it, RealmPoiMesh::class.java, "this.where(T::class.java)", "id", meshId,
                    "query.equalTo(\"id\", id)"
                ) as RealmPoiMesh?
            }
            if (realmMesh != null) {
                val version = realmMesh.version
                val palette = entry.palette
                // The palette comes from the request entry, not from the stored mesh.
                val poiMesh = PoiMesh(palette)
                poiMesh.isLocal = true
                val bounds = realmMesh.mbr
                poiMesh.mbr = if (bounds != null) {
                    val min = bounds.min
                    val max = bounds.max
                    MBR(IntPoint(min.x, min.y), IntPoint(max.x, max.y))
                } else {
                    null
                }
                // Objects are appended in stored order, and each gets numeric fields only when its
                // values blob is non-null.
                for (realmObject in realmMesh.objects) {
                    val poiObject = PoiObject()
                    poiObject.name = realmObject.name
                    poiObject.type = realmObject.type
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
                            // shr 2 divides by four bytes per int. For example, 20 bytes give 5
                            // ints, and 22 bytes also give 5 ints with the last 2 bytes ignored.
                            val count = bytes.size shr 2
                            values = IntArray(count)
                            buffer.asIntBuffer().get(values, 0, count)
                        }
                        // Indices 0 to 4 are read on every non-null blob, so a stored values array
                        // must hold at least five ints (20 bytes).
                        poiObject.id = values[0]
                        poiObject.x = values[1]
                        poiObject.y = values[2]
                        poiObject.styleId = values[3]
                        poiObject.rank = values[4]
                    }
                    poiMesh.objects.add(poiObject)
                }
                poiMesh.properties = realmMesh.properties
                // prepare runs after the objects and properties are both filled in, ahead of
                // either output path.
                poiMesh.prepare()
                // Same rule as the other loaders: an exact version match is batched, any other
                // stored version goes pending with state 2.
                if (version == entry.version) {
                    batches.getOrPut(entry.index) { MeshBatch() }.add(meshId, poiMesh, entry.cacheKey)
                    continue
                }
                entry.expireTime = realmMesh.expireTime
                entry.mesh = poiMesh
                entry.version = version
                entry.state = 2
                pendingEntries.add(entry)
                continue
            }
            val record = RealmCache.realm?.let {
                RealmFinder.findFirstEqual(
                    it, PoiMeshRecord::class.java, "this.where(T::class.java)", "id", meshId,
                    "query.equalTo(\"id\", id)"
                ) as PoiMeshRecord?
            }
            if (record != null && record.version == entry.version) {
                entry.rawData = record.data
                entry.expireTime = record.expireTime
                entry.state = 1
                rawEntries.add(entry)
            } else {
                entry.state = 1
                pendingEntries.add(entry)
            }
            if (record != null) {
                RealmCache.rawRecordIds.poiMeshIds.add(meshId)
            }
        }
    }

    /**
     * Sorts raw tile requests like the mesh loaders but against CachedFile rows. Tiles already
     * held in memory are skipped. These tiles record no raw-record ids.
     */
    fun loadRawMeshes(
        rawMeshes: List<MeshTileEntry>?,
        cacheIds: MutableMap<Int?, MeshBatch<IconBitmap?>>,
        expiredMeshes: ArrayList<MeshTileEntry>
    ) {
        rawMeshes ?: return

        for (mesh in rawMeshes) {
            val cachedFile = MapCacheService.dataSource.cachedMesh
                ?.get(mesh.index)
                ?.getEntry(mesh.cacheKey)
            if (cachedFile != null) continue

            val zoom = mesh.zoom
            val cachedStored = RealmCache.realm?.let {
                // Stored files are looked up by mesh.zoom as the id, not by a mesh id, and zoom is
                // also the id recorded in the batch.
                RealmFinder.findFirstEqual(
                    it, CachedFile::class.java, "this.where(T::class.java)", "id", zoom,
                    "query.equalTo(\"id\", id)"
                ) as CachedFile?
            }

            if (cachedStored != null) {
                val cachedExpire = cachedStored.hitCount
                val cachedData = cachedStored.data

                // hitCount is compared the way the mesh loaders compare versions. When it is equal
                // the stored data is decoded and batched. When it differs the stored data and its
                // hitCount travel with the entry in state 2.
                if (cachedExpire == mesh.hitCount) {
                    val bitmap = MapCacheService.decodeIconBitmap(
                        cachedData,
                        mesh.cacheKey,
                        mesh.src,
                        mesh.korPath,
                        zoom
                    )
                    // Batches are keyed by mesh.index, and the bitmap may be null.
                    val item = cacheIds.getOrPut(mesh.index) { MeshBatch() }
                    item.add(zoom, bitmap, mesh.cacheKey)
                } else {
                    mesh.data = cachedData
                    mesh.expireTime = cachedStored.expireTime
                    // The stored hitCount replaces the requested one, mirroring how the mesh
                    // loaders overwrite entry.version.
                    mesh.hitCount = cachedExpire
                    mesh.state = 2
                    expiredMeshes.add(mesh)
                }
            } else {
                // Nothing is stored, so the tile goes out with state 1 and no data attached.
                mesh.state = 1
                expiredMeshes.add(mesh)
            }
        }
    }

    /**
     * Runs MeshDataSyncJob on the read-loader dispatcher. The completion callback is handed to the
     * job and is not invoked here.
     */
    override fun notifyState(syncFlag: Boolean, completion: ClearGFlagCallback) {
        RealmCache.launchSync(
            RealmCache,
            CoroutineDispatchers.cacheDispatchers.readLoader(),
            MeshDataSyncJob(this, completion, syncFlag, null)
        )
    }

    /**
     * Three parallel lists: position i in ids, cacheKeys and values belongs to the same mesh.
     * Appending only through add keeps them the same length. As an inner class, each batch keeps a
     * reference to its MeshLoader.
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
