/*
 * Receives map table callbacks through MapEventSink and converts cached map entries into Realm
 * model objects for floor meshes. The companion's classifyEntries empties the data source's
 * sweepQueueD and sorts each entry by its expireTime state into expired, pending or ready lists.
 * For ready entries it decodes the raw bytes with one shared MeshDataDecoder and copies floors,
 * cells, polygons, buildings and text into RealmList-based records, packing float and short arrays
 * into bytes. drainQueue empties any of the id queues into an array. Of the three callbacks,
 * onRecord and onEvent return at once when RealmCache.realm is null; otherwise they block the
 * caller with runBlocking until their task on a cache dispatcher ends.
 */
package com.brisavik.knsdk.mapdata2

import android.os.Build
import com.brisavik.knsdk.api.MapEventSink
import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.StorageUtils
import com.brisavik.knsdk.download2.floatsToBytes
import com.brisavik.knsdk.download2.shortsToBytes
import com.brisavik.knsdk.layer.FloorMesh
import com.brisavik.knsdk.layer.FloorMeshGroup
import com.brisavik.knsdk.layer.FloorMeshInfo
import com.brisavik.knsdk.lte.realm.LteBlobSet
import com.brisavik.knsdk.lte.realm.LteCellSet
import com.brisavik.knsdk.lte.realm.LteIndexRecord
import com.brisavik.knsdk.lte.realm.LteIndexedSet
import com.brisavik.knsdk.mapcache.ClearFFlagCallback
import com.brisavik.knsdk.mapgeometry.GroundSymbol
import com.brisavik.knsdk.mapgeometry.TextObject
import com.brisavik.knsdk.mesh.MeshDataDecoder
import com.brisavik.knsdk.realmmodel.IntBounds
import com.brisavik.knsdk.realmmodel.IntPair
import com.brisavik.knsdk.state2.MapSettings
import com.brisavik.knsdk.text.AttributeData
import com.brisavik.knsdk.text.BuildingRef
import com.brisavik.knsdk.text.IndexArray
import com.brisavik.knsdk.text.MeshBlock
import com.brisavik.knsdk.text.MeshVertexData
import com.brisavik.knsdk.text.PolygonPart
import com.brisavik.knsdk.text.PolygonRef
import com.brisavik.knsdk.text.ScalarBlob
import io.realm.RealmList
import java.io.Serializable
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.runBlocking

/**
 * Holds five lock-free id queues shared between callers. The class itself only reads or writes
 * capacity and retryCount through these declarations, and the queues are emptied through
 * drainQueue.
 */
class TableCache : MapEventSink {
    /**
     * ConcurrentLinkedQueue lets producers and drainQueue add and poll from different threads
     * without extra locking.
     */
    val tableIds = ConcurrentLinkedQueue<Int>()
    val loadedIds = ConcurrentLinkedQueue<Int>()
    val removedIds = ConcurrentLinkedQueue<Int>()
    val failedIds = ConcurrentLinkedQueue<Int>()
    val savedIds = ConcurrentLinkedQueue<Int>()
    /**
     * Chosen once per instance from the device's API level: 150 below P, 250 on P, 400 on Q, and
     * 600 on R and later.
     */
    val capacity: Int =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) 150
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) 250
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) 400
        else 600

    /**
     * Starts at zero for each new instance.
     */
    var retryCount: Int = 0

    companion object {
        /**
         * Returns false for null data. Otherwise the size is turned into bits, so 1,000 bytes
         * becomes 8,000. The data passes if hasFreeSpace accepts that figure, or if it accepts the
         * fixed 50 MiB figure of 52,428,800.
         */
        @JvmStatic
        fun fitsInCache(data: ByteArray?): Boolean {
            // The multiplication is done in Long so that large arrays cannot overflow Int before
            // the check.
            val sizeBits = (data ?: return false).size * 8L
            return StorageUtils.hasFreeSpace(sizeBits) || StorageUtils.hasFreeSpace(50L * 1024L * 1024L)
        }

        /**
         * Returns null rather than an empty array when the queue is empty at the time of the
         * check. The cache parameter is not read here.
         */
        @JvmStatic
        fun drainQueue(cache: TableCache, queue: ConcurrentLinkedQueue<Int>): Array<Int>? {
            if (queue.isEmpty()) return null
            // Ids are taken one at a time with poll, so the returned array holds every id removed
            // from the queue.
            val items = ArrayList<Int>()
            // Stops at the first null poll. Ids that other threads add while the loop runs can end
            // up in this array.
            while (true) items.add(queue.poll() ?: break)
            return items.toTypedArray()
        }

        /**
         * Splits the swept entries into three lists. Entries in state 1 whose data fails
         * fitsInCache go to the first list, state 2 entries go to the second list unchanged, and
         * decoded state 1 entries go to the third list as FloorMeshGroups. Entries with any other
         * state are dropped, because the cache is cleared after they are read.
         */
        @JvmStatic
        fun classifyEntries(cache: TableCache): Triple<ArrayList<ImageCacheEntry>, ArrayList<ImageCacheEntry>, ArrayList<FloorMeshGroup>> {
            val expired = ArrayList<ImageCacheEntry>()
            val pending = ArrayList<ImageCacheEntry>()
            val ready = ArrayList<FloorMeshGroup>()

            // If there is no sweep cache, three empty lists come back and nothing is cleared.
            val imageCache = MapCacheService.dataSource.sweepQueueD ?: return Triple(expired, pending, ready)
            val entries = imageCache.getAllValues()
            // Values are read before the clear, so every entry present at the read is handled only
            // by this call.
            imageCache.clear()

            val mapSource = MapSettings.mapSource
            // Defaults to a precision of 100 when no map source is set. An integer precision of 10
            // becomes 10f.
            val precision = mapSource?.precision?.toFloat() ?: 100f
            // Defaults to an MBR made of two default IntPoints when no map data is loaded.
            val bounds = MapSettings.mapData?.bounds ?: MBR(IntPoint(), IntPoint())

            // One decoder serves every entry in this pass, using the same precision and bounds.
            val decoder = MeshDataDecoder(precision, bounds)

            for (entry in entries) {
                val cellId = entry.hitCount
                val rawData = entry.data
                val state = entry.expireTime

                // state 1 entries are decoded into mesh groups, state 2 entries are kept as pending
                when (state) {
                    1 -> {
                        // fitsInCache returns false for null data, so past this check rawData is
                        // non-null.
                        if (!fitsInCache(rawData)) {
                            expired.add(entry)
                            continue
                        }

                        // The entry's size field is used as the map name, and the group records it
                        // that way.
                        val mapName = entry.size
                        // A stored md5 (the entry's label, as MeshCacheDb reads it) wins; otherwise
                        // the hash is computed from the raw data.
                        val checksum = entry.label ?: rawData?.let(Md5Hasher::hash) ?: ""
                        val decoded = decoder.parseMesh(mapName, rawData)

                        val floorList = RealmList<FloorMeshInfo>()

                        // Each decoded status becomes one FloorMeshInfo keyed by its floor id, in
                        // the map's iteration order.
                        decoded.statuses.forEach { (floorId, status) ->
                            val lteRecords = RealmList<LteCellSet>()
                            // When a status has no listeners, the floor gets an empty cell list,
                            // not a null one.
                            status.listeners?.forEach { record ->
                                val symbolList = record.items.let { symbols ->
                                    RealmList<ScalarBlob>().apply {
                                        // Only GroundSymbol items are stored. Each is saved as its
                                        // rotation plus its point packed as two floats, x then y.
                                        symbols.forEach { sym ->
                                            val gs = sym as? GroundSymbol ?: return@forEach
                                            add(
                                                ScalarBlob(
                                                    gs.rotation,
                                                    floatArrayOf(gs.point.x, gs.point.y).floatsToBytes()
                                                )
                                            )
                                        }
                                    }
                                }
                                // This stays null when the record has no children. Otherwise each
                                // cell's five arrays are copied by reference into an LteBlobSet.
                                val blobSets = record.children?.let { cells ->
                                    RealmList<LteBlobSet>().apply {
                                        cells.forEach { cell ->
                                            add(
                                                LteBlobSet(cell.vertexData, cell.indexData, cell.normalData, cell.textureData, cell.colorData)
                                            )
                                        }
                                    }
                                }

                                val corners = record.points
                                // Needs at least three corner points. It packs the x and y of
                                // corners 0 and 2 as four floats, so an out-of-range access throws
                                // if fewer points exist.
                                val edgeHash = floatArrayOf(corners[0].x, corners[0].y, corners[2].x, corners[2].y).floatsToBytes()

                                // Null polygonInfos gives a null list. Each polygon keeps its id,
                                // its type id and a PolygonPart holding its geometry.
                                val polygonRefList = record.polygonInfos?.let { polygonInfos ->
                                    RealmList<PolygonRef>().apply {
                                        polygonInfos.forEach { poly ->
                                            add(
                                                PolygonRef(
                                                        poly.id,
                                                        poly.type.id,
                                                        PolygonPart(
                                                                poly.polygon.vertices?.floatsToBytes(),
                                                                poly.polygon.bounds?.let {
                                                                    // Float-free integer bounds are rebuilt as IntBounds
                                                                    // from min and max corners, and null bounds stay
                                                                    // null.
                                                                    IntBounds(
                                                                        IntPair(it.min.x, it.min.y),
                                                                        IntPair(it.max.x, it.max.y)
                                                                    )
                                                                },
                                                                RealmList<IndexArray>().apply {
                                                                    // Missing triangulations yield an empty RealmList
                                                                    // rather than null. Each triangulation keeps its
                                                                    // mode and its index array as bytes.
                                                                    poly.polygon.triangulations?.forEach { tri ->
                                                                        add(
                                                                            IndexArray(
                                                                                tri.mode,
                                                                                tri.idxArr.shortsToBytes()
                                                                            )
                                                                        )
                                                                    }
                                                                },
                                                                poly.polygon.indices?.shortsToBytes()
                                                        ),
                                                )
                                            )
                                        }
                                    }
                                }
                                // Built in the same way as the polygon list, with each building's
                                // geometry stored in a MeshBlock.
                                val buildingRefList = record.buildingInfos?.let { buildingInfos ->
                                    RealmList<BuildingRef>().apply {
                                        buildingInfos.forEach { bld ->
                                            add(
                                                BuildingRef(
                                                        bld.id,
                                                        bld.type.id,
                                                        MeshBlock(
                                                                bld.building.vertices?.floatsToBytes(),
                                                                bld.building.bounds?.let {
                                                                    // Copies the building's bounds into the Realm bounds
                                                                    // type, keeping null as null.
                                                                    IntBounds(
                                                                        IntPair(it.min.x, it.min.y),
                                                                        IntPair(it.max.x, it.max.y)
                                                                    )
                                                                },
                                                                RealmList<IndexArray>().apply {
                                                                    // As with polygons, missing triangulations give an
                                                                    // empty list.
                                                                    bld.building.triangulations?.forEach { tri ->
                                                                        add(
                                                                            IndexArray(
                                                                                tri.mode,
                                                                                tri.idxArr.shortsToBytes()
                                                                            )
                                                                        )
                                                                    }
                                                                },
                                                                bld.building.indices?.shortsToBytes(),
                                                                bld.building.height.toInt() and 0xFF,
                                                                bld.building.roofIndex?.let { dual ->
                                                                    MeshVertexData(dual.idxCnt, RealmList<ByteArray>().apply {
                                                                        // Null vertex arrays are skipped, so the stored list
                                                                        // can be shorter than vtxArr while idxCnt is kept
                                                                        // unchanged.
                                                                        dual.vtxArr.forEach { if (it != null) add(it.shortsToBytes()) }
                                                                    })
                                                                },
                                                                bld.building.wallIndex?.let { dual ->
                                                                    MeshVertexData(dual.idxCnt, RealmList<ByteArray>().apply {
                                                                        // Wall data follows the same rule as roof data. Null
                                                                        // arrays are dropped and idxCnt is copied unchanged.
                                                                        dual.vtxArr.forEach { if (it != null) add(it.shortsToBytes()) }
                                                                    })
                                                                }
                                                        ),
                                                )
                                            )
                                        }
                                    }
                                }

                                // A record with no symbols still gets an empty symbol list, while
                                // missing children, polygons or buildings are stored as null.
                                lteRecords.add(
                                    LteCellSet(
                                        record.index,
                                        record.type.id,
                                        symbolList,
                                        blobSets,
                                        edgeHash,
                                        record.areaLevel,
                                        polygonRefList,
                                        buildingRefList
                                    )
                                )
                            }

                            val primaryIndexList = RealmList<LteIndexedSet>()
                            val secondaryIndexList = RealmList<LteIndexedSet>()

                            // Each primary area becomes an LteIndexedSet. Its per-language layers
                            // are stored as LteIndexRecords keyed by the language's value.
                            status.primaryAreas?.forEach { idx ->
                                val records = idx.layersByLanguage?.let { langMap ->
                                    RealmList<LteIndexRecord>().apply {
                                        langMap.forEach { (lang, objects) ->
                                            val attrItems = RealmList<AttributeData>().apply {
                                                // Only TextObjects are kept. A poiId of -1 and a
                                                // score of 0 are both stored as null, so a score of
                                                // 0.5 is kept but 0.0 is not.
                                                objects.forEach { obj ->
                                                    val txt = obj as? TextObject ?: return@forEach
                                                    add(
                                                        AttributeData(
                                                            floatArrayOf(txt.position.x, txt.position.y).floatsToBytes(),
                                                            txt.lines?.let {
                                                                // Copies the lines into a new RealmList. Null lines
                                                                // stay null.
                                                                RealmList<String>().apply { addAll(it) }
                                                            },
                                                            txt.poiId.takeIf { it != -1L },
                                                            txt.score.takeIf { it != 0f }
                                                        )
                                                    )
                                                }
                                            }
                                            // Adds one LteIndexRecord per language, even when none
                                            // of that language's objects are TextObjects.
                                            add(LteIndexRecord(lang.value, attrItems))
                                        }
                                    }
                                }
                                primaryIndexList.add(
                                    LteIndexedSet(
                                        idx.index,
                                        idx.priority,
                                        records
                                    )
                                )
                            }

                            // Secondary areas go through the same conversion as primary areas,
                            // into their own list.
                            status.secondaryAreas?.forEach { idx ->
                                val records = idx.layersByLanguage?.let { langMap ->
                                    RealmList<LteIndexRecord>().apply {
                                        langMap.forEach { (lang, objects) ->
                                            val attrItems = RealmList<AttributeData>().apply {
                                                objects.forEach { obj ->
                                                    val txt = obj as? TextObject ?: return@forEach
                                                    add(
                                                        AttributeData(
                                                            floatArrayOf(txt.position.x, txt.position.y).floatsToBytes(),
                                                            txt.lines?.let {
                                                                RealmList<String>().apply { addAll(it) }
                                                            },
                                                            txt.poiId.takeIf { it != -1L },
                                                            txt.score.takeIf { it != 0f }
                                                        )
                                                    )
                                                }
                                            }
                                            add(LteIndexRecord(lang.value, attrItems))
                                        }
                                    }
                                }
                                secondaryIndexList.add(
                                    LteIndexedSet(
                                        idx.index,
                                        idx.priority,
                                        records
                                    )
                                )
                            }

                            // Null coverage is stored as null.
                            val coverage = status.coverage?.let {
                                IntBounds(
                                    IntPair(it.min.x, it.min.y),
                                    IntPair(it.max.x, it.max.y)
                                )
                            }

                            // Combines the floor's mesh id, sequence, cell records and both index
                            // lists with the converted coverage.
                            val floorMeshData = FloorMesh(
                                status.meshId,
                                status.sequence,
                                lteRecords,
                                primaryIndexList,
                                secondaryIndexList,
                                coverage
                            )

                            floorList.add(FloorMeshInfo(floorId, floorMeshData))
                        }

                        // Only state 1 entries that passed fitsInCache reach this point, and each
                        // produces exactly one group.
                        ready.add(FloorMeshGroup(mapName, cellId, checksum, floorList))
                    }

                    // Pending entries keep their raw form, so none of their data is decoded in
                    // this pass.
                    2 -> pending.add(entry)
                }
            }

            // The order of the three lists is expired, then pending, then ready.
            return Triple(expired, pending, ready)
        }
    }

    /**
     * Ignores the record when RealmCache has no realm. Otherwise it blocks the calling thread
     * until MapDataProcessor finishes on the writeLoader dispatcher, and passes it this cache.
     */
    override fun onRecord(tableName: String, tableId: Int, dic: Map<String, Serializable?>) {
        if (RealmCache.realm == null) return
        // The cast only changes the static type of the map. Because of type erasure, any null
        // values in it are not checked at this point.
        runBlocking(CoroutineDispatchers.CacheDispatchers.writeLoader) { @Suppress("UNCHECKED_CAST") MapDataProcessor(dic as Map<String, Serializable>, tableName, tableId).process(this) }
    }

    /**
     * Returns at once without a realm. Otherwise it blocks until an AttributeUpdateTask for this
     * table id, flags and name finishes on the realmDb dispatcher. The md5 argument is not used.
     */
    override fun onEvent(tableId: Int, tableName: String, flags: Int, md5: String) {
        if (RealmCache.realm == null) return
        runBlocking(CoroutineDispatchers.CacheDispatchers.realmDb, AttributeUpdateTask(tableId, flags, tableName))
    }

    /**
     * Unlike the other callbacks, this one has no realm check and no runBlocking. It hands the
     * completion callback and this cache to a MapSyncTask through RealmCache.launchWith on the
     * writeLoader dispatcher.
     */
    override fun onPayload(completion: ClearFFlagCallback) {
        RealmCache.launchWith(CoroutineDispatchers.CacheDispatchers.writeLoader) { MapSyncTask(completion, this@TableCache).run() }
    }
}
