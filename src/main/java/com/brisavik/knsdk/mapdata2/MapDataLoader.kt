/*
 * Reads cached map records for the geometry, language-specific text, POI icon, traffic and parking
 * tables from the current main database, and hands each category to its own decoder and handler.
 * The entries from the data source's five queues go into loadMeshes. Its result lambda gets a
 * pair: the first part maps each map data type to five record tables, and the second part holds
 * five lists of base entries. Most categories are decoded in coroutines on their own dispatchers,
 * split by the visible flag, and the queues are cleared once all this work is launched. The
 * caller's callback then receives hasData.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.cache3.CacheEntry
import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.geocode.mesh.GeocodeMesh
import com.brisavik.knsdk.geocode.mesh.GeocodeMeshDetail
import com.brisavik.knsdk.geocode.mesh.TrafficColorUpdater
import com.brisavik.knsdk.map.knmaploader.worker.manager.listLoad
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager
import com.brisavik.knsdk.state2.MapSettings
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.Serializable

/**
 * The arguments are the error, then decoded meshes grouped by entry index, then the matching cache
 * keys grouped the same way. Handlers are cast to this type unchecked, and erasure means a
 * mismatch in the generic types only shows up as a ClassCastException when an element is read.
 */
private typealias MeshGroupCallback = (KNError?, HashMap<Int, MutableList<GeocodeMesh>>, HashMap<Int, MutableList<String>>) -> Unit
/**
 * Has the same shape as MeshGroupCallback but with untyped lists, matching the two maps that
 * cacheTextLookup fills.
 */
private typealias TextLookupCallback = (KNError?, HashMap<Int, MutableList<Any?>?>, HashMap<Int, MutableList<Any?>?>) -> Unit

/** Decodes the stored traffic meshes not yet cached; the handler gets their cache keys and meshes. */
private fun cacheTrafficHandler(traffics: List<Pair<CacheEntry?, HashMap<String, Serializable?>?>>, handler: (Pair<MutableList<Any>, MutableList<Any>>) -> Unit) {
    // keys and meshes are filled in step, so position i in one list matches position i in the
    // other.
    val keys = mutableListOf<Any>()
    val meshes = mutableListOf<Any>()
    for ((entry, row) in traffics) {
        // Only RouteTileEntry records not already held in meshCachesE under their index and cache
        // key are decoded. A row without a ByteArray under data passes null to the decoder.
        if (entry !is RouteTileEntry || MapCacheService.dataSource.meshCachesE?.get(entry.index)?.getEntry(entry.cacheKey) != null) continue
        keys.add(entry.cacheKey)
        meshes.add(MapCacheService.decodeTrafficMesh(row?.get("data") as? ByteArray, entry.mbr, entry.palette))
    }
    // Called once, with two empty lists if nothing needed decoding.
    handler(keys to meshes)
}

/** Decodes the text meshes of entries holding fresh data (hitCount 2) and not cached yet, as MeshGroupLambda does for geometry. */
private fun cacheTextLookup(entries: List<MeshTileAltEntry>, callback: TextLookupCallback, locked: Boolean) {
    val result = HashMap<Int, MutableList<Any?>?>()
    val missing = HashMap<Int, MutableList<Any?>?>()
    // Loops over a copy of entries taken when the loop starts.
    for (entry in ArrayList(entries)) {
        if (entry.data == null || entry.hitCount != 2) continue
        // Entries already in meshCachesD for their index are skipped, so repeated loads do not
        // decode them again.
        if (MapCacheService.dataSource.meshCachesD?.get(entry.index)?.getEntry(entry.cacheKey) != null) continue
        // Both maps are keyed by entry index and filled in step: if index 3 holds keys a and b,
        // missing[3] is [a, b] and result[3] holds their decoded meshes in that order.
        missing.getOrPut(entry.index) { ArrayList() }?.add(entry.cacheKey)
        result.getOrPut(entry.index) { ArrayList() }?.add(MapCacheService.decodeMeshData(entry.data, entry.mbr, locked, entry.expireTime))
    }
    // The error argument is always null here, and an empty input yields two empty maps.
    callback(null, result, missing)
}

/**
 * Loads map data from cache and dispatches to appropriate handlers.
 * The callback receives whether any cached data was found.
 */
suspend fun loadMapData(callback: (Boolean) -> Unit) {
    // Set only inside the loadMeshes result lambda, so it stays false when currentMainDb is null
    // and loading is skipped.
    var hasData = false

    val dataSource = MapCacheService.dataSource

    val cacheDb = MapLoader2.currentMainDb

    // Cache tables to read; the text table follows the current language
    val targetKeys = arrayOf(
        "geometry",
        when (MapSettings.language) {
            // Any language other than Korean reads the English text table.
            KNLanguageType.KNLanguageType_KOREAN -> "text_ko"
            else -> "text_en"
        },
        "poi_icon",
        "traffic",
        "parking"
    )

    // Each queue snapshot defaults to an empty map when its queue is null.
    cacheDb?.loadMeshes(
        targetKeys,
        dataSource.queueB?.getAllEntries() ?: HashMap(),
        dataSource.queueF?.getAllEntries() ?: HashMap(),
        dataSource.queueE?.getAllEntries() ?: HashMap(),
        dataSource.queueC?.getAllEntries() ?: HashMap(),
        dataSource.queueD?.getAllEntries() ?: HashMap()
    ) { resultTuple ->
        // Restart the delayed refresh message
        MapLoader2.handler.removeMessages(0)
        // Removing message 0 first keeps a single pending refresh. Loads arriving within 500 ms of
        // each other push it back, so it fires 500 ms after the latest one.
        MapLoader2.handler.sendEmptyMessageDelayed(0, 500L)

        // Process Map Tile data
        for (mapDataType in resultTuple.first.keys) {
            // allRecordData is indexed like the base data below (0 geometry, 1 text, 2 texture, 3
            // traffic, 4 parking), and each table maps keys to entry/row pairs. Types without a
            // table are skipped.
            val allRecordData = resultTuple.first[mapDataType] ?: continue

            // process geometry
            run {
                // Entries whose visible flag is false go to GeoQueryResultHandler with flag false.
                // The next block sends the visible ones with flag true, so each MeshTileEntry
                // lands in one of the two.
                val interLockMeshes = allRecordData[0].values
                    .filter { it.first is MeshTileEntry && !(it.first as MeshTileEntry).visible }

                val geoHandler = GeoQueryResultHandler(dataSource, mapDataType)
                // Each launch uses a fresh CoroutineScope that is not kept. These jobs therefore
                // run independently, in no fixed order, and cannot be cancelled from here.
                CoroutineScope(CoroutineDispatchers.MapLoad.geometry).launch {
                    MeshLoadTask(interLockMeshes, geoHandler, false).run()
                }
            }

            // process geometry (non-interlock)
            run {
                val noInterLockMeshes = allRecordData[0].values
                    .filter { it.first is MeshTileEntry && (it.first as MeshTileEntry).visible }

                val geoHandler = GeoQueryCompletionHandler(dataSource, mapDataType)
                CoroutineScope(CoroutineDispatchers.MapLoad.geometry).launch {
                    MeshLoadTask(noInterLockMeshes, geoHandler, true).run()
                }
            }

            // process traffic
            run {
                // The rows are passed undecoded, and cacheTrafficHandler filters and decodes them
                // on the traffic dispatcher.
                val traffics = allRecordData[3].values.toList()
                val trafficHandler = TrafficQueryHandler(dataSource, mapDataType)
                CoroutineScope(CoroutineDispatchers.MapLoad.traffic).launch {
                    cacheTrafficHandler(traffics, trafficHandler)
                }
            }

            // process text with interlock
            run {
                val interLockMeshes = allRecordData[1].values
                    .filter { it.first is MeshTileAltEntry && !(it.first as MeshTileAltEntry).visible }

                val textHandler = TextQueryResultHandler(dataSource, mapDataType)
                CoroutineScope(CoroutineDispatchers.MapLoad.text()).launch {
                    // The handler is cast unchecked to the pair-taking function type that
                    // MapMeshBuilder.build expects.
                    MapMeshBuilder.build(interLockMeshes, textHandler as (Pair<List<String>, List<GeocodeMeshDetail>>) -> Unit, false)
                }
            }

            // process text
            run {
                val textMeshes = allRecordData[1].values
                    .filter { it.first is MeshTileAltEntry && (it.first as MeshTileAltEntry).visible }

                val textHandler2 = TextMeshCallback(dataSource, mapDataType)
                CoroutineScope(CoroutineDispatchers.MapLoad.text()).launch {
                    MapMeshBuilder.build(textMeshes, textHandler2, true)
                }
            }

            // process icon
            run {
                val iconCacheData = allRecordData[2]
                val iconCacheKeys = iconCacheData.keys.toList()
                // A row whose entry is not a PoiIconEntry yields the key "-1", so the URL list
                // stays aligned with the decoded images.
                val iconUrls = iconCacheData.values.map {
                    (it.first as? PoiIconEntry)?.cacheKey ?: "-1"
                }
                // Unlike the other categories, icons are decoded right here in the result lambda,
                // before requestMeshes. it.first must be a CacheEntry or the cast throws.
                val iconImgCache = iconCacheData.values.map {
                    val iconData = (it.second as HashMap<String, Any?>?)?.get("data") as? ByteArray
                    MapCacheService.decodeIconBitmapFor(iconData, it.first as CacheEntry)
                }

                MeshCacheManager.requestMeshes(
                    dataSource,
                    mapDataType,
                    dataSource.meshCachesC,
                    iconUrls,
                    iconImgCache,
                    KNQueryFilter.QueryType.TEXTURE
                )
            }

            // process parking
            run {
                // The parking rows go undecoded to LoadTilesJob together with
                // ParkingResultHandler.
                val imgCache = allRecordData[4].values.toList()
                val eipHandler = ParkingResultHandler(dataSource, mapDataType)
                CoroutineScope(CoroutineDispatchers.MapLoad.parking).launch {
                    LoadTilesJob(imgCache, eipHandler).run()
                }
            }
        }

        // Process Base data
        // Index: 0 = geometry, 1 = text, 2 = texture, 3 = traffic, 4 = parking

        // Base meshes
        val baseMeshData = resultTuple.second[0] as ArrayList<*>
        if (baseMeshData.isNotEmpty()) {
            hasData = true
            val nRetData = ArrayList(baseMeshData.map { it as MeshTileEntry })
            val refValueStack = Ref.IntRef()
            val orderCntStack = Ref.IntRef()
            // The counter starts at -1, becomes 0 if visible entries exist, and gains 1 if hidden
            // ones exist. With both kinds it ends at 1; with only one kind it ends at 0 either
            // way.
            orderCntStack.element = -1

            // Both groups share cAllLoaded. A group with no entries calls cAllLoaded(null)
            // directly instead of launching work.
            val cAllLoaded = MeshCompletionHandler(refValueStack, orderCntStack, nRetData)

            // Here the visible entries form the interlock group, run with flag true, and the
            // hidden ones form the offline group, run with flag false.
            val interlockBaseMesh = nRetData.filter { it.visible }
            val offlineOnlyMesh = nRetData.filter { !it.visible }

            if (interlockBaseMesh.isNotEmpty()) {
                orderCntStack.element = 0
            }
            if (offlineOnlyMesh.isNotEmpty()) {
                orderCntStack.element = orderCntStack.element + 1
            }

            if (interlockBaseMesh.isNotEmpty()) {
                val queryMeshCallback = GeoQueryResultHandler2(cAllLoaded, dataSource)
                CoroutineScope(CoroutineDispatchers.MapLoad.geometry).launch {
                    MeshGroupLambda(interlockBaseMesh, queryMeshCallback as MeshGroupCallback, true).run()
                }
            } else {
                cAllLoaded(null)
            }

            if (offlineOnlyMesh.isNotEmpty()) {
                val queryMeshCallback = GeoQueryResultCallback(cAllLoaded, dataSource)
                CoroutineScope(CoroutineDispatchers.MapLoad.geometry).launch {
                    MeshGroupLambda(offlineOnlyMesh, queryMeshCallback as MeshGroupCallback, false).run()
                }
            } else {
                cAllLoaded(null)
            }
        }

        // Traffic meshes
        run {
            // Each element is cast to RouteTileEntry, so any other type throws ClassCastException
            // inside the result lambda.
            val routeTrafficData = ArrayList((resultTuple.second[3] as Collection<*>).map { it as RouteTileEntry })
            if (routeTrafficData.isNotEmpty()) {
                hasData = true
                // uploadCallback keeps the full entry list. TrafficMeshLoadCallback wraps it and
                // is cast to the callback type that MeshLookupCoroutine expects.
                val uploadCallback = MeshDataUploadCallback2(routeTrafficData)
                val queryCallback = TrafficMeshLoadCallback(uploadCallback, dataSource)
                CoroutineScope(CoroutineDispatchers.MapLoad.traffic).launch {
                    MeshLookupCoroutine(routeTrafficData, queryCallback as (KNError?, HashMap<Int, MutableList<TrafficColorUpdater>>, HashMap<Int, MutableList<String>>) -> Unit)()
                }
            }
        }

        // Text meshes
        val textMeshData = resultTuple.second[1] as ArrayList<*>
        if (textMeshData.isNotEmpty()) {
            hasData = true
            val nRetData = ArrayList(textMeshData.map { it as MeshTileAltEntry })
            val refValueStack = Ref.IntRef()
            val orderCntStack = Ref.IntRef()
            // Uses the same counting as the base meshes: 1 when both visible and hidden text
            // entries exist, otherwise 0.
            orderCntStack.element = -1

            val cAllLoaded = MeshLoadCallback(refValueStack, orderCntStack, nRetData)

            val interlockTextMesh = nRetData.filter { it.visible }

            val offlineOnlyMesh = nRetData.filter { !it.visible }

            if (interlockTextMesh.isNotEmpty()) {
                orderCntStack.element = 0
            }
            if (offlineOnlyMesh.isNotEmpty()) {
                orderCntStack.element = orderCntStack.element + 1
            }

            if (interlockTextMesh.isNotEmpty()) {
                val queryCallback = TextMeshLoadCallback(cAllLoaded, dataSource)
                CoroutineScope(CoroutineDispatchers.MapLoad.text()).launch {
                    // Visible entries decode with locked true and hidden ones below with false;
                    // cacheTextLookup passes that flag to decodeMeshData.
                    cacheTextLookup(interlockTextMesh, queryCallback, true)
                }
            } else {
                cAllLoaded(null)
            }

            if (offlineOnlyMesh.isNotEmpty()) {
                val fillCallback = CacheFillCallback(cAllLoaded, dataSource)
                CoroutineScope(CoroutineDispatchers.MapLoad.text()).launch {
                    cacheTextLookup(offlineOnlyMesh, fillCallback as TextLookupCallback, false)
                }
            } else {
                cAllLoaded(null)
            }
        }

        // POI Icons
        val poiIconData = ArrayList((resultTuple.second[2] as Collection<*>).map { it as PoiIconEntry })
        if (poiIconData.isNotEmpty()) {
            hasData = true

            val imgCacheTuplesByMeshType = HashMap<Int, ArrayList<Any?>>()
            val poiIconUrlByMeshType = HashMap<Int, ArrayList<String?>>()

            // Group decoded icons and their cache keys by mesh type
            for (iconCacheData in poiIconData) {
                // Icons are taken only when data is present and expireTime equals 2. The skipped
                // ones are still passed to listLoad below.
                if (iconCacheData.data != null && iconCacheData.expireTime == 2) {
                    if (imgCacheTuplesByMeshType[iconCacheData.index] == null) {
                        imgCacheTuplesByMeshType[iconCacheData.index] = arrayListOf()
                    }
                    if (poiIconUrlByMeshType[iconCacheData.index] == null) {
                        poiIconUrlByMeshType[iconCacheData.index] = arrayListOf()
                    }

                    // The two maps are filled in step, so for each mesh type the i-th bitmap
                    // belongs to the i-th cache key.
                    imgCacheTuplesByMeshType[iconCacheData.index]?.add(
                        MapCacheService.decodeIconBitmapFor(iconCacheData.data, iconCacheData)
                    )

                    poiIconUrlByMeshType[iconCacheData.index]?.add(iconCacheData.cacheKey)
                }
            }

            // Makes one requestMeshes call per mesh type that had at least one accepted icon, all
            // into meshCachesC as textures.
            for (meshType in imgCacheTuplesByMeshType.keys) {
                MeshCacheManager.requestMeshes(
                    dataSource,
                    meshType,
                    dataSource.meshCachesC,
                    poiIconUrlByMeshType[meshType] ?: emptyList<String>(),
                    imgCacheTuplesByMeshType[meshType],
                    KNQueryFilter.QueryType.TEXTURE
                )
            }

            MapCacheService.meshSink?.let { delegate ->
                val url = MapSettings.poiIconUrl
                // The icon URL is read before launching, so the io job uses the value current at
                // this point. The whole poiIconData list goes to listLoad only when meshSink is
                // set.
                CoroutineScope(CoroutineDispatchers.io()).launch {
                    listLoad(poiIconData, delegate, url)
                }
            }
        }

        // Parking
        val eipData = ArrayList((resultTuple.second[4] as Collection<*>).map { it as ImageCacheEntry })
        if (eipData.isNotEmpty()) {
            hasData = true

            val queryEIPCallback = MeshDataUploadCallback(eipData)
            // ParkingQueryLambda wraps the upload callback holding eipData and is cast unchecked
            // to the availability callback type.
            val loadTextMesh = ParkingQueryLambda(queryEIPCallback, dataSource)

            CoroutineScope(CoroutineDispatchers.MapLoad.parking).launch {
                LoadMeshesJob(eipData, loadTextMesh as (KNError?, HashMap<Int, MutableList<AreaAvailability>>, HashMap<Int, MutableList<String>>) -> Unit).run()
            }
        }

        // clear queue
        MapCacheService.dataSource.queueB?.clear()
        // The five queues whose snapshots went into loadMeshes are cleared last, once every decode
        // job has been launched but not necessarily finished.
        MapCacheService.dataSource.queueE?.clear()
        MapCacheService.dataSource.queueC?.clear()
        MapCacheService.dataSource.queueF?.clear()
        MapCacheService.dataSource.queueD?.clear()
    }

    // Runs after loadMeshes returns. It passes true only if the result lambda ran by then and at
    // least one base list was non-empty.
    callback(hasData)
}
