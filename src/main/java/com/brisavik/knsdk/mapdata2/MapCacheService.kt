/*
 * Serves map data to the renderer from one shared object: base and alternate grid tiles, traffic
 * tiles, icon textures and parking-lot availability. Each lookup finds the grid cells that cover a
 * query rectangle and turns each cell into a string key with meshCacheKey or textureCacheKey. It
 * then returns whatever cacheStoreRef already holds for those keys and launches background
 * coroutines for the misses, which queryFilter steps keep from being queued twice. Results are
 * reported to the per-map listeners. The decode helpers turn fetched bytes into mesh, traffic,
 * icon and parking objects, using the bounds and scale from MapSettings.
 */
package com.brisavik.knsdk.mapdata2

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.ColorPalette
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.core.DataPath
import com.brisavik.knsdk.core.DownloadTask
import com.brisavik.knsdk.core.Downloader.DownloadCallback
import com.brisavik.knsdk.core.MbrUtils
import com.brisavik.knsdk.dispatch.TaskDispatchers
import com.brisavik.knsdk.download.PathDownloader
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.camera.ParkingLotGroup
import com.brisavik.knsdk.camera2.MeshOverlapChecker
import com.brisavik.knsdk.core.Downloader
import com.brisavik.knsdk.lod.LodManager
import com.brisavik.knsdk.map.KNMapParkingLotArea
import com.brisavik.knsdk.map.ParkingLotInfo
import com.brisavik.knsdk.map.knmaploader.cache.KNMeshCache
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLot
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLotFloor
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.map.knmaploader.worker.manager.GeoDownloadManager
import com.brisavik.knsdk.map.knmaploader.worker.manager.TileHttpLoader
import com.brisavik.knsdk.map.knmaploader.worker.manager.TileLoader
import com.brisavik.knsdk.map.knmaploader.worker.manager.MeshWorker
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.download2.DownloadInfo
import com.brisavik.knsdk.download2.ResourceDownloader
import com.brisavik.knsdk.download2.ResourceManager
import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.geocode.mesh.GeocodeMesh
import com.brisavik.knsdk.layer2.LayerItem
import com.brisavik.knsdk.state2.InstanceHolder
import com.brisavik.knsdk.state2.ManagerHolder
import com.brisavik.knsdk.api.ResourceFactory
import com.brisavik.knsdk.api.DataLoader
import com.brisavik.knsdk.api.ErrorCallbacks
import com.brisavik.knsdk.api.MapEventSink
import com.brisavik.knsdk.api.RouteRenderer
import com.brisavik.knsdk.api.StateListener
import com.brisavik.knsdk.cache3.InfoMetaData
import com.brisavik.knsdk.api.ErrorListener
import com.brisavik.knsdk.mapcache.MeshCacheManager
import com.brisavik.knsdk.geocode.mesh.DefaultGeocodeMesh
import com.brisavik.knsdk.geocode.mesh.GeocodeMeshDetail
import com.brisavik.knsdk.geocode.mesh.TrafficColorUpdater
import com.brisavik.knsdk.mapview.MapRenderer
import com.brisavik.knsdk.mesh.MeshLayerDecoder
import com.brisavik.knsdk.mesh.TextMeshParser
import com.brisavik.knsdk.state2.MapSettings
import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.mesh.MeshDataDecoder
import com.brisavik.knsdk.mesh.TrafficMeshParser
import com.brisavik.knsdk.cache3.CacheEntry
import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.cache4.AtlasCache
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

import java.net.URL
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * As a Kotlin object there is a single instance, so every field below is shared by all callers and
 * by the coroutines launched from these methods.
 */
object MapCacheService : MapRepository, Downloader {

    var meshStoreCallback: RouteRenderer? = null
    var displayCallback: StateListener? = null
    var textureCallback: MapEventSink? = null
    var iconCallback: ErrorCallbacks? = null
    var loadCallback: RouteRenderer? = null
    var provider: DataLoader? = null
    /**
     * Has no backing field of its own, so assigning provider changes what meshStore returns.
     */
    override val meshStore: DataLoader? get() = provider
    var mapSource: MapLoader? = null
    var renderer: MapRenderer? = null
    /**
     * Built on the first splitTrafficMeshes call that finds a grid with bounds and levels, then
     * reused unchanged by later calls.
     */
    private var baseLayerMesh: DefaultGeocodeMesh? = null
    /** The store that traffic replies update: the manager that dataSource and cacheStoreRef hold (the resets set all). */
    var cacheStore: ResourceFactory?
        get() = dataSource
        set(value) { dataSource = value as MeshCacheManager; cacheStoreRef = value }

    internal val meshWorker = MeshWorker()

    /**
     * Used only by download, which hands it the URL path of each DataPath.
     */
    val pathLoader = PathDownloader()

    /**
     * Declared before dataSource on purpose, because dataSource's initializer casts this field. If
     * the order were swapped, the cast would see null and object initialization would throw.
     */
    var cacheStoreRef: ResourceFactory? = MeshCacheManager()
    /**
     * Starts as the same MeshCacheManager instance as cacheStoreRef. The cacheStore setter
     * reassigns both together.
     */
    var dataSource: MeshCacheManager = cacheStoreRef as MeshCacheManager

    /**
     * Keyed by map id. Every status report uses a safe call, so a map with no registered listener
     * gets no report and no error.
     */
    val listeners = HashMap<Int, ErrorListener>()

    var pendingRequests: List<InfoMetaData> = emptyList()

    /**
     * Refers to the KNQueryFilter object itself, so calls through this field and calls through
     * KNQueryFilter reach the same step records.
     */
    val queryFilter = KNQueryFilter
    val routeCache = HashMap<String, KNRoute>()
    /**
     * Both come from the one GeoDownloadManager built in init. meshSink sends the batched refresh
     * of stale traffic tiles in collectRoutes.
     */
    internal val meshSink: TileLoader?
    internal val updater: TileHttpLoader?

    init {
        // The manager itself is not kept; only its downloader and listener outlive init.
        val scheduler = GeoDownloadManager()
        meshSink = scheduler.downloader
        updater = scheduler.listener
    }

    /**
     * Loads occupancy for the whole lot: sequence -1 with an empty JSON body. When the reply
     * carries an error, complete is never called.
     */
    override fun requestAvailabilityStatus(parkingId: Int, floorName: String?, displayCode: Int, complete: (Map<String, Boolean>, Date) -> Unit?) {
        InstanceHolder.singleton.loadOccupyInfo(parkingId, -1, JSONObject(), displayCode, { error, json, time ->
            if (error == null) {
                // Switches to the main dispatcher before building results. A null floorName is
                // passed on as an empty string.
                CoroutineScope(TaskDispatchers.Foreground.main()).launch { with(AvailabilityUpdater(json, floorName ?: "", { m, d -> complete(m, d) }, time)) { update() } }
            }
        }, false, true)
    }

    /**
     * Counterpart of attachMesh: it cancels the request keyed by the same mesh id, sequence and
     * display code.
     */
    override fun detachMesh(mesh: AreaAvailability.AreaStatus, displayCode: Int) {
        InstanceHolder.singleton.cancelRequest(mesh.meshId, mesh.sequence, displayCode)
    }

    /**
     * Returns an empty list, not null, when there is no map source or no lot with this id.
     */
    override fun getMeshPoints(id: Int): List<FloatPoint> {
        val info: ParkingLotInfo? = parkingLot(id)
        return info?.boundaryPoints ?: emptyList()
    }

    /**
     * Same lookup as parkingLot, but returns only the lot name, or null when nothing matches.
     */
    override fun getMeshKey(refId: Int): String? {
        val mapping = MapSettings.mapSource
        val key = mapping?.parkingLotInfos?.firstOrNull { it.id == refId }?.name
        return key
    }

    /**
     * Only the first lot with a matching id is returned; any later duplicate ids are ignored.
     */
    private fun parkingLot(id: Int) = MapSettings.mapSource?.parkingLotInfos?.firstOrNull { it.id == id }

    /**
     * Returns the lot name paired with the lot and its floors, or null when the id is unknown.
     */
    override fun getParkingLotInfo(id: Int): Pair<String, Pair<ParkingLotInfo, List<KNMapParkingLotFloor>>>? {
        val lot: ParkingLotInfo = parkingLot(id) ?: return null
        // For each floor, the first constructor flag is true only when minScale is negative. For
        // example, minScale -1.0 gives a true flag and floorIdx -1.0, while minScale 2.0 gives
        // false and 2.0.
        val floors = lot.floorInfos.map { floor ->
            val parkingLotFloor = KNMapParkingLotFloor(floor.minScale < 0.0f, floor.name, floor.areasByName)
            parkingLotFloor.floorIdx = floor.minScale
            parkingLotFloor.refIdx = floor.groupId
            parkingLotFloor
        }
        return lot.name to Pair(lot, floors)
    }

    /**
     * Batch form of requestAvailabilityStatus. Null floor names are dropped before
     * ParkingAvailabilityCoroutine runs, and complete gets a map of floor-level maps.
     */
    override fun requestAvailabilityStatusBatch(parkingId: Int, floorName: List<String?>, displayCode: Int, complete: (Map<String, Map<String, Boolean>>, Date) -> Unit?) {
        InstanceHolder.singleton.loadOccupyInfo(parkingId, -1, JSONObject(), displayCode, { error, json, time ->
            if (error == null) {
                CoroutineScope(TaskDispatchers.Foreground.main()).launch { with(ParkingAvailabilityCoroutine(floorName.filterNotNull(), { m, d -> complete(m, d) }, time, json)) { fetch() } }
            }
        }, false, true)
    }

    /**
     * Parses with the alternate grid's scale and bounds. When altMapData is null it falls back to
     * scale 0 and an empty MBR at the origin.
     */
    fun decodeMeshData(bs: ByteArray?, meshMBR: MBR, locked: Boolean, requestId: Int): GeocodeMeshDetail {
        val grid = MapSettings.altMapData
        val scale = grid?.scale ?: 0.0f
        val bounds = grid?.bounds ?: MBR(IntPoint(), IntPoint())
        val mesh = TextMeshParser(scale, bounds).parseTexts(meshMBR, bs, null, locked)
        // The request id is stored as the mesh timestamp.
        mesh.timestamp = requestId.toLong()
        return mesh
    }

    /**
     * Does nothing unless the status already has cachedJson, which attachMeshDetails fills in. The
     * reply is handled by parkingLotFetch on the loader dispatcher rather than on main.
     */
    override fun attachMesh(mesh: AreaAvailability.AreaStatus, displayCode: Int) {
        val work = mesh.cachedJson
        if (work != null) {
            InstanceHolder.singleton.loadOccupyInfo(mesh.meshId, mesh.sequence, work, displayCode, { error, json, _ ->
                if (error == null) {
                    CoroutineScope(TaskDispatchers.Background.loader()).launch { parkingLotFetch(mesh, displayCode, json) }
                }
            }, false, true)
        }
    }

    /** The map source in use (MapLoader2 or RealmCache). */
    fun currentCache() = mapSource

    /**
     * Returns at once; SdkInitializer runs on the initializer dispatcher and reports through
     * completion.
     */
    override fun initialize(application: Application, completion: ((KNError?) -> Unit)?) {
        CoroutineScope(TaskDispatchers.Background.initializer()).launch { SdkInitializer(application, completion).start(this) }
    }

    /**
     * withContext(coroutineContext) keeps the launch's own context, so clearLot runs on the main
     * dispatcher.
     */
    override fun evictMesh(meshCode: Int) {
        CoroutineScope(TaskDispatchers.Foreground.main()).launch {
            withContext(coroutineContext) {
                InstanceHolder.singleton.clearLot(meshCode)
            }
        }
    }

    /**
     * Picks the first logical level whose inclusive range [minScale, maxScale] holds ratio. With
     * levels [0,1] and [1,4], a ratio of 1.0 matches the first level and 2.0 the second. Returns
     * null when no source is set or no level matches.
     */
    override fun findZoomLevel(ratio: Float): Int? {
        val multiScaleInfo = MapSettings.mapSource
        return multiScaleInfo?.logicalLevels?.firstOrNull { ratio <= it.maxScale && it.minScale <= ratio }?.parkingLevelId
    }

    /**
     * Selects lots whose MBR meets the query rectangle, optionally narrowed to lots containing the
     * anchor point. For each selected lot that has floors, it takes the cached availability for
     * floorIndex and queues a background DisplayNotifier for any lot not yet cached. Returns null
     * instead of an empty list.
     */
    override fun collectPois(
        mapId: Int,
        auto: Boolean,
        night: Boolean,
        styleType: KNDisplayType,
        floorIndex: Int,
        mbr: MBR,
        mapAnchorPoint: FloatPoint,
        checkAnchor: Boolean
    ): ArrayList<Pair<ParkingLotInfo, AreaAvailability.AreaStatus>>? {
        // A floor index of -1 short-circuits before any cache lookup or request.
        if (floorIndex == -1) return null

        val meshInfoList = ArrayList<Pair<ParkingLotInfo, AreaAvailability.AreaStatus>>()
        val systemAreaList = ArrayList<ParkingLotInfo>()

        val lots = MapSettings.mapSource?.parkingLotInfos
        if (lots != null) {
            for (sysArea in lots) {
                if (MbrUtils.intersects(mbr, sysArea.mbr)) {
                    if (checkAnchor) {
                        // With checkAnchor set, a lot is kept only when LodManager finds the
                        // anchor point inside its boundary polygon.
                        if (!LodManager.contains(listOf(mapAnchorPoint), sysArea.boundaryPoints)) {
                            continue
                        }
                    }
                    systemAreaList.add(sysArea)
                }
            }
        }

        for (sysArea in systemAreaList) {
            if (sysArea.floorInfos.isNotEmpty()) {
                val meshCode = sysArea.id

                // The lot id serves as the mesh id, built with the primary (non-secondary) key
                // form.
                val parkingMeshCacheKey = meshCacheKey(false, auto, night, styleType, meshCode)

                var meshRecord: AreaAvailability? = cacheStoreRef?.createBadge(mapId, parkingMeshCacheKey)
                if (meshRecord != null) {
                    // A cache hit reports status 7 to this map's listener on every call that hits.
                    listeners[mapId]?.onStatus(7)
                } else {
                    // The check runs under queryTypeOf(4) and the record under PARKING. While a
                    // DB_READ or REQUEST step is recorded for this key, no second DisplayNotifier
                    // is launched.
                    val type = KNQueryFilter.queryTypeOf(4)
                    val steps = listOf(KNQueryFilter.QueryStep.DB_READ, KNQueryFilter.QueryStep.REQUEST)
                    if (!queryFilter.containsStep(type, mapId, parkingMeshCacheKey, steps)) {
                        queryFilter.putStep(KNQueryFilter.QueryType.PARKING, mapId, parkingMeshCacheKey, KNQueryFilter.QueryStep.DB_READ)
                        CoroutineScope(TaskDispatchers.Background.loader())
                            .launch { DisplayNotifier(mapId, styleType, meshCode, parkingMeshCacheKey).run() }
                    }
                    meshRecord = null
                }

                // Statuses are looked up by floor index. A lot without that floor adds nothing,
                // and a hit has its coverage overwritten with the lot MBR each time.
                val floor = meshRecord?.statuses?.get(floorIndex)
                if (floor != null) {
                    floor.coverage = sysArea.mbr
                    meshInfoList.add(sysArea to floor)
                }
            }
        }

        return if (meshInfoList.isEmpty()) null else meshInfoList
    }

    override fun loadParkingLots(parkingId: Int, callback: (KNMapParkingLot) -> Unit) {
        val parkingLotInfo = getParkingLotInfo(parkingId)

        if (parkingLotInfo != null) {
            callback(KNMapParkingLot(parkingLotInfo.first, parkingId, parkingLotInfo.second.first.boundaryPoints, parkingLotInfo.second.second))
        }
    }

    /**
     * Walks base-grid levels from a start level up to levelIndex over the cells under queryMbr. A
     * cached cell is accepted only at levelIndex and only when it meets screenToFitPoint. Missing
     * cells are requested when their rectangle meets screenToPoint. The base layer mesh always
     * leads the result list, and status 0 or an error is reported per call.
     */
    override fun splitTrafficMeshes(
        levelOffset: Int,
        mapId: Int,
        secondary: Boolean,
        auto: Boolean,
        night: Boolean,
        queryMbr: MBR,
        levelIndex: Int,
        displayType: KNDisplayType,
        lodManager: MeshOverlapChecker,
        screenToPoint: List<FloatPoint>,
        screenToFitPoint: List<FloatPoint>,
        redraw: Boolean
    ): Pair<List<GeocodeMesh>, List<GeocodeMesh>>? {
        // A negative level index returns null before any lookup.
        if (levelIndex < 0) return null

        val resultList = ArrayList<GeocodeMesh>()
        val secondaryList = ArrayList<GeocodeMesh>()

        val grid = MapSettings.mapData
        if (grid != null) {
            val meshBBox = MBR(queryMbr)
            if (grid.hasBounds && grid.hasLevels()) {
                if (baseLayerMesh == null) {
                    baseLayerMesh = MapSettings.MapLayerBuilder.buildMapLayer(grid, -1)
                }
                val provider = baseLayerMesh
                if (provider != null) {
                    // Because this entry is added before any cell, the method returns a non-null
                    // pair whenever the base layer exists, even if no cell matched.
                    synchronized(resultList) { resultList.add(provider) }
                }

                if (meshBBox.intersects(grid.bounds)) {
                    // Shifts the query into grid-relative coordinates so that integer division
                    // gives the cell. With bounds min (1000,2000), query min (1500,2600) and
                    // 256-unit cells, the shifted min is (500,600), giving column 1 and row 2.
                    meshBBox.offset(-grid.bounds.min.x, -grid.bounds.min.y)
                    // startIdx never exceeds levelIndex. With levelIndex 3, an offset of -2 gives
                    // levels 1..3, an offset of -5 is clamped to 0..3, and an offset of +2 gives
                    // just 3..3.
                    val startIdx = Math.min(levelIndex, Math.max(0, levelIndex + levelOffset))
                    val levels: IntProgression = if (levelIndex >= startIdx) IntRange(startIdx, levelIndex) else startIdx downTo levelIndex

                    // Counts the levels that finished with no missing cell; its value decides
                    // which status is sent at the end.
                    val completedCount = AtomicInteger(0)

                    for (current in levels) {
                        // current must be a valid index into grid.levels; out-of-range levels
                        // throw.
                        val gridIdx = grid.levels[current]
                        // The column and row ranges are clamped to the grid. A query reaching past
                        // the right edge stops at meshXCnt - 1, and the left edge at 0.
                        val minX = Math.max(meshBBox.min.x / gridIdx.meshWidth, 0)
                        val maxX = Math.min(meshBBox.max.x / gridIdx.meshWidth, gridIdx.meshXCnt - 1)
                        val minY = Math.max(meshBBox.min.y / gridIdx.meshHeight, 0)
                        val maxY = Math.min(meshBBox.max.y / gridIdx.meshHeight, gridIdx.meshYCnt - 1)
                        // Cell key = levelId * 1000000 + meshYCnt * x + y. With levelId 5,
                        // meshYCnt 40 and cell (3,7), idx is 127 and the key is 5000127. Keys stay
                        // distinct across levels only while idx is below 1000000.
                        val angleKey = 1000000 * gridIdx.levelId
                        var loaded = 0
                        var missing = 0
                        var secondaryId = -1

                        for (x in minX..maxX) {
                            for (y in minY..maxY) {
                                val idx = gridIdx.meshYCnt * x + y
                                val key = angleKey + idx
                                val mainKey = meshCacheKey(false, auto, night, displayType, key)
                                val nightKey: String
                                if (secondary) {
                                    // Secondary layer ids are offset by 10000000 from the primary mesh id.
                                    secondaryId = 10000000 + key
                                    // Following the offset above, the secondary id for key 5000127
                                    // is 15000127.
                                    nightKey = meshCacheKey(true, auto, night, displayType, secondaryId)
                                } else {
                                    // With no secondary layer the key is empty. The
                                    // nightKey.isNotEmpty checks below then suppress any secondary
                                    // request.
                                    nightKey = ""
                                }

                                val mainHit = cacheStoreRef?.createSecondary(mapId, mainKey)
                                val nightHit = cacheStoreRef?.createSecondary(mapId, nightKey)

                                // A valid hit on a level below levelIndex is neither used, counted
                                // nor requested.
                                if (mainHit != null && mainHit.valid) {
                                    if (current == levelIndex) {
                                        if (lodManager.intersects(screenToFitPoint, mainHit.cornerPoints)) {
                                            loaded++
                                            mainHit.level = idx
                                            // The done flag ensures the cell-boundary layer is
                                            // prepended only once per cached mesh. Without it,
                                            // every redraw would add another boundary item.
                                            if (!mainHit.done) {
                                                val origin = IntPoint(gridIdx.meshWidth * x, gridIdx.meshHeight * y)
                                                val end = IntPoint(origin.x + gridIdx.meshWidth, origin.y + gridIdx.meshHeight)
                                                // The boundary rectangle is in grid-relative
                                                // coordinates, the same frame as the cell arithmetic
                                                // above.
                                                val boundaries = arrayListOf<LayerItem>(MapSettings.MapLayerBuilder.buildMeshLayer(MBR(origin, end)))
                                                boundaries.addAll(mainHit.areas)
                                                mainHit.areas = boundaries
                                                mainHit.done = true
                                            }
                                            synchronized(resultList) { resultList.add(mainHit) }
                                            if (nightHit != null) {
                                                nightHit.level = idx
                                                synchronized(secondaryList) { secondaryList.add(nightHit) }
                                            } else {
                                                // Counts as missing whenever the secondary lookup
                                                // returns null, even though the primary mesh was
                                                // used. The request itself goes out only when
                                                // nightKey is non-empty and the cell meets
                                                // screenToPoint.
                                                missing++
                                                val origin = IntPoint(gridIdx.meshWidth * x, gridIdx.meshHeight * y)
                                                val end = IntPoint(origin.x + gridIdx.meshWidth, origin.y + gridIdx.meshHeight)
                                                val tileMBR = MBR(origin, end)
                                                if (lodManager.intersects(screenToPoint, cornersOf(tileMBR)) && nightKey.isNotEmpty()) {
                                                    requestMesh(mapId, true, 0, displayType, secondaryId, idx, IntPoint(x, y), nightKey,
                                                        gridIdx, mainHit.valid)
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Reached when the primary mesh is absent or invalid at any
                                    // level. It always counts as missing, but a request is sent
                                    // only for cells whose rectangle meets screenToPoint.
                                    missing++
                                    val origin = IntPoint(gridIdx.meshWidth * x, gridIdx.meshHeight * y)
                                    val end = IntPoint(origin.x + gridIdx.meshWidth, origin.y + gridIdx.meshHeight)
                                    val tileMBR = MBR(origin, end)
                                    val corners = cornersOf(tileMBR)
                                    if (lodManager.intersects(screenToPoint, corners)) {
                                        // The isValid argument is false for a present but invalid
                                        // entry and true when there is no entry at all.
                                        requestMesh(mapId, false, 0, displayType, key, idx, IntPoint(x, y), mainKey, gridIdx,
                                            mainHit?.valid ?: true)
                                        if (nightKey.isNotEmpty()) {
                                            requestMesh(mapId, true, 0, displayType, secondaryId, idx, IntPoint(x, y), nightKey, gridIdx,
                                                mainHit?.valid ?: true)
                                        }
                                    }
                                }
                            }
                        }

                        synchronized(resultList) {
                            // A level counts as complete only when none of its cells was missing.
                            if (missing == 0 && resultList.size >= loaded && completedCount.get() >= 0) {
                                completedCount.incrementAndGet()
                            }
                        }
                    }

                    // Status 0 goes out when at least one level finished complete; otherwise the
                    // error form of status 0 is sent.
                    if (completedCount.get() > 0) {
                        listeners[mapId]?.onStatus(0)
                    } else {
                        listeners[mapId]?.onErrorStatus(0, null)
                    }
                }
            }
        }

        return if (resultList.isEmpty()) null else resultList to secondaryList
    }

    /**
     * Single-level counterpart of splitTrafficMeshes on the alternate grid (altMapData), using
     * createPrimary lookups and request kind 1. Visible hits are returned, every missing cell is
     * requested whether or not it is on screen, and no base layer is added.
     */
    override fun partitionTrafficMeshes(
        mapId: Int,
        secondary: Boolean,
        auto: Boolean,
        night: Boolean,
        queryMbr: MBR,
        levelIndex: Int,
        displayType: KNDisplayType,
        lodManager: MeshOverlapChecker,
        screenToPoint: List<FloatPoint>,
        redraw: Boolean
    ): Pair<List<GeocodeMesh>, List<GeocodeMesh>>? {
        if (levelIndex < 0) return null

        val resultList = ArrayList<GeocodeMesh>()
        val secondaryList = ArrayList<GeocodeMesh>()

        val grid = MapSettings.altMapData
        if (grid != null && grid.hasBounds && grid.hasLevels()) {
            val meshBBox = MBR(queryMbr)
            if (meshBBox.intersects(grid.bounds)) {
                meshBBox.offset(-grid.bounds.min.x, -grid.bounds.min.y)
                // levelIndex must be a valid index into grid.levels.
                val gridIdx = grid.levels[levelIndex]
                val minX = Math.max(meshBBox.min.x / gridIdx.meshWidth, 0)
                val maxX = Math.min(meshBBox.max.x / gridIdx.meshWidth, gridIdx.meshXCnt - 1)
                val minY = Math.max(meshBBox.min.y / gridIdx.meshHeight, 0)
                val maxY = Math.min(meshBBox.max.y / gridIdx.meshHeight, gridIdx.meshYCnt - 1)
                val angleKey = 1000000 * gridIdx.levelId
                var matched = 0
                var missing = 0
                var secondaryId = -1

                for (x in minX..maxX) {
                    for (y in minY..maxY) {
                        val focusTarget = gridIdx.meshYCnt * x + y
                        val modKey = angleKey + focusTarget
                        val mainKey = meshCacheKey(false, auto, night, displayType, modKey)
                        val nightKey: String
                        if (secondary) {
                            // Same 10000000 secondary offset as in splitTrafficMeshes, so the two
                            // methods produce matching secondary ids.
                            secondaryId = modKey + 10000000
                            nightKey = meshCacheKey(true, auto, night, displayType, secondaryId)
                        } else {
                            nightKey = ""
                        }

                        val mainHit = cacheStoreRef?.createPrimary(mapId, mainKey)
                        val nightHit = cacheStoreRef?.createPrimary(mapId, nightKey)

                        if (mainHit != null && mainHit.valid) {
                            if (lodManager.intersects(screenToPoint, mainHit.cornerPoints)) {
                                matched++
                                synchronized(resultList) {
                                    // A level of -1 marks an unassigned mesh. The first call to
                                    // accept it sets its cell index, and later calls keep that
                                    // value.
                                    if (mainHit.level == -1) {
                                        mainHit.level = focusTarget
                                    }
                                    resultList.add(mainHit)
                                }
                            }
                            // A secondary mesh that exists but is off screen is neither added nor
                            // requested.
                            if (nightHit != null && lodManager.intersects(screenToPoint, nightHit.cornerPoints)) {
                                nightHit.level = focusTarget
                                synchronized(secondaryList) { secondaryList.add(nightHit) }
                            } else if (nightHit == null && nightKey.isNotEmpty()) {
                                requestMesh(mapId, true, 1, displayType, secondaryId, focusTarget, IntPoint(x, y), nightKey,
                                    gridIdx, mainHit.valid)
                            }
                        } else {
                            missing++
                            requestMesh(mapId, false, 1, displayType, modKey, focusTarget, IntPoint(x, y), mainKey, gridIdx,
                                mainHit?.valid ?: true)
                            if (nightKey.isNotEmpty()) {
                                requestMesh(mapId, true, 1, displayType, secondaryId, focusTarget, IntPoint(x, y), nightKey,
                                    gridIdx, mainHit?.valid ?: true)
                            }
                        }
                    }
                }

                // When any cell was missing, no status at all is sent on this call.
                if (missing == 0) {
                    synchronized(resultList) {
                        if (resultList.size >= matched) {
                            listeners[mapId]?.onStatus(1)
                        } else {
                            listeners[mapId]?.onErrorStatus(1, null)
                        }
                    }
                }
            }
        }

        return if (resultList.isEmpty()) null else resultList to secondaryList
    }

    /**
     * Returns the traffic tiles cached for visible cells of MapSettings.mapRegion at levelIndex.
     * Stale tiles are returned and also refreshed in one batch, while missing ones are queued
     * individually. Keys are always built with auto false and the DRIVE display type, so
     * displayType affects only the requests and not the lookup.
     */
    override fun collectRoutes(
        mapId: Int,
        night: Boolean,
        palette: ColorPalette,
        theme: KNMapRouteTheme,
        queryMbr: MBR,
        levelIndex: Int,
        displayType: KNDisplayType?,
        lodManager: MeshOverlapChecker?,
        screenToPoint: List<*>?
    ): ArrayList<TrafficColorUpdater>? {
        val trafficList = ArrayList<TrafficColorUpdater>()
        val targetMap = HashMap<Int, Pair<Int, String>>()
        val sysArea = MapSettings.mapRegion

        // When the region or any of displayType, lodManager or screenToPoint is null, nothing is
        // looked up and null is returned.
        if (sysArea != null && sysArea.isValid && displayType != null && lodManager != null && screenToPoint != null) {
            val meshBBox = MBR(queryMbr)
            if (meshBBox.intersects(sysArea.bounds)) {
                meshBBox.offset(-sysArea.bounds.min.x, -sysArea.bounds.min.y)
                val gridIdx = sysArea.levels[levelIndex]
                val minX = Math.max(meshBBox.min.x / gridIdx.meshWidth, 0)
                val maxX = Math.min(meshBBox.max.x / gridIdx.meshWidth, gridIdx.meshXCnt - 1)
                val minY = Math.max(meshBBox.min.y / gridIdx.meshHeight, 0)
                val maxY = Math.min(meshBBox.max.y / gridIdx.meshHeight, gridIdx.meshYCnt - 1)
                val base = gridIdx.levelId * 1000000
                // One Calendar instance is shared by every cell's freshness check in this call.
                val now = Calendar.getInstance(Locale.getDefault())
                var matched = 0
                var missing = 0

                for (x in minX..maxX) {
                    for (y in minY..maxY) {
                        val focusTarget = gridIdx.meshYCnt * x + y
                        val modKey = base + focusTarget
                        val key = meshCacheKey(false, false, night, KNDisplayType.KNDisplayType_DRIVE, modKey)
                        val work = cacheStoreRef?.createTertiary(mapId, key)

                        if (work != null && work.valid) {
                            val cover = work.cornerPoints
                            // screenToPoint is untyped, so entries that are not FloatPoint are
                            // dropped before the screen test.
                            if (lodManager.intersects(screenToPoint.filterIsInstance<FloatPoint>(), cover)) {
                                matched++
                                synchronized(trafficList) { trafficList.add(work) }
                                if (work.shouldRefresh(now)) {
                                    // Collects stale visible tiles as modKey to (cell index, cache
                                    // key). For example, 12000045 maps to (45, that cell's key).
                                    // They are still returned above while the refresh runs.
                                    targetMap[modKey] = Pair(focusTarget, key)
                                }
                            }
                        } else {
                            missing++
                            val point = IntPoint(x, y)
                            work?.valid
                            val type = KNQueryFilter.queryTypeOf(3)
                            val steps = listOf(KNQueryFilter.QueryStep.DB_READ, KNQueryFilter.QueryStep.REQUEST)
                            // Checked under queryTypeOf(3) and recorded under TRAFFIC, so a repeat
                            // call for the same key does not launch a second RouteRenderCoroutine
                            // while a step is pending.
                            if (!queryFilter.containsStep(type, mapId, key, steps)) {
                                queryFilter.putStep(KNQueryFilter.QueryType.TRAFFIC, mapId, key, KNQueryFilter.QueryStep.DB_READ)
                                CoroutineScope(TaskDispatchers.Background.loader()).launch(
                                    block = { RouteRenderCoroutine(point, gridIdx, mapId, displayType, modKey, focusTarget, key, palette, theme)() }
                                )
                            }
                        }
                    }
                }

                if (missing == 0) {
                    synchronized(trafficList) {
                        if (trafficList.size >= matched) {
                            listeners[mapId]?.onStatus(2)
                        } else {
                            listeners[mapId]?.onErrorStatus(2, null)
                        }
                    }
                }

                if (targetMap.isNotEmpty()) {
                    // The group name joins map and level ids; map 3 at level id 12 gives "3_12".
                    // The level passed on is levelIndex + 1.
                    meshSink?.loadByCacheKeys(mapId, "${mapId}_${gridIdx.levelId}".intern(), targetMap, levelIndex + 1, night)
                }
            }
        }

        return if (trafficList.isEmpty()) null else trafficList
    }

    /**
     * Returns the cached day (first name) or night (second name) texture when it is fresh, and
     * reports status 5. Otherwise it queues loads for the icon names and returns null.
     */
    override fun loadMeshData(
        mapId: Int,
        auto: Boolean,
        night: Boolean,
        styleType: KNDisplayType,
        iconNames: List<*>?,
        dbKeys: List<*>?,
        isPreload: Boolean
    ): TileResult? {
        // iconNames and dbKeys must be non-null with at least two entries, because casting null to
        // a non-null List throws and indices 0 and 1 are read directly.
        @Suppress("UNCHECKED_CAST") val iconName = ArrayList(iconNames as List<String>)
        @Suppress("UNCHECKED_CAST") val dbKey = ArrayList(dbKeys as List<Int>)
        val keys = listOf(
            textureCacheKey(auto, night, styleType, iconName[0]),
            textureCacheKey(auto, night, styleType, iconName[1])
        )

        if (!night) {
            val mCache = cacheStoreRef?.createLabel(mapId, keys[0])

            if (mCache != null && mCache.isFresh()) {
                listeners[mapId]?.onStatus(5)
                return mCache
            }
            // The day branch skips empty icon names; the night branch below requests every name.
            for (i in 0 until iconName.size) {
                if (iconName[i].isNotEmpty()) {
                    // dbKey here is an ArrayList, so overload resolution picks the ArrayList
                    // version of requestTexture, which launches PoiDisplayUpdate.
                    requestTexture(mapId, dbKey, styleType, isPreload, iconName[i], dbKey[i], keys[i],
                        cacheStoreRef?.createLabel(mapId, keys[i]))
                }
            }
        } else {
            val pCache = cacheStoreRef?.createLabel(mapId, keys[1])

            if (pCache != null && pCache.isFresh()) {
                listeners[mapId]?.onStatus(5)
                return pCache
            }
            for (i in 0 until iconName.size) {
                requestTexture(mapId, dbKey, styleType, isPreload, iconName[i], dbKey[i], keys[i],
                    cacheStoreRef?.createLabel(mapId, keys[i]))
            }
        }

        return null
    }

    /**
     * Records a DB_READ step under TEXTURE before launching, so a second call for the same map and
     * key returns early until that step is cleared.
     */
    private fun requestTexture(
        mapId: Int,
        dbKeys: ArrayList<Int>,
        type: KNDisplayType,
        isPreload: Boolean,
        iconName: String,
        dbKey: Int,
        key: String,
        texture: TileResult?
    ) {
        val queryType = KNQueryFilter.queryTypeOf(2)
        val steps = listOf(KNQueryFilter.QueryStep.DB_READ, KNQueryFilter.QueryStep.REQUEST)
        texture?.isFresh()
        if (queryFilter.containsStep(queryType, mapId, key, steps)) {
            return
        }
        queryFilter.putStep(KNQueryFilter.QueryType.TEXTURE, mapId, key, KNQueryFilter.QueryStep.DB_READ)
        CoroutineScope(TaskDispatchers.Background.loader())
            .launch { PoiDisplayUpdate(iconName, dbKey, dbKeys, mapId, type, key, isPreload).run() }
    }

    /**
     * Same cache-then-request logic as loadMeshData, but returns the bitmap and reports the
     * caller's listenerCode. Null name or key lists give null without a lookup.
     */
    override fun renderBitmap(
        mapId: Int,
        auto: Boolean,
        night: Boolean,
        styleType: KNDisplayType,
        iconNames: List<String>?,
        dbKeys: List<Int>?,
        listenerCode: Int,
        isPreload: Boolean
    ): Bitmap? {
        val iconName = iconNames ?: return null
        val dbKey = dbKeys ?: return null
        val keys = listOf(
            textureCacheKey(auto, night, styleType, iconName[0]),
            textureCacheKey(auto, night, styleType, iconName[1])
        )

        if (!night) {
            val mCache = cacheStoreRef?.createLabel(mapId, keys[0])

            if (mCache != null && mCache.isFresh()) {
                listeners[mapId]?.onStatus(listenerCode)
                return mCache.bitmap
            }
            for (i in 0 until iconName.size) {
                if (iconName[i].isNotEmpty()) {
                    // dbKey is a List here, so only the List overload applies, and it launches
                    // FontPoiUpdater instead of PoiDisplayUpdate.
                    requestTexture(mapId, dbKey, styleType, isPreload, iconName[i], dbKey[i], keys[i],
                        cacheStoreRef?.createLabel(mapId, keys[i]))
                }
            }
        } else {
            val pCache = cacheStoreRef?.createLabel(mapId, keys[1])

            if (pCache != null && pCache.isFresh()) {
                listeners[mapId]?.onStatus(listenerCode)
                return pCache.bitmap
            }
            for (i in 0 until iconName.size) {
                requestTexture(mapId, dbKey, styleType, isPreload, iconName[i], dbKey[i], keys[i],
                    cacheStoreRef?.createLabel(mapId, keys[i]))
            }
        }

        return null
    }

    /**
     * Identical duplicate filtering to the ArrayList overload above; only the coroutine it
     * launches differs.
     */
    private fun requestTexture(
        mapId: Int,
        dbKeys: List<Int>,
        type: KNDisplayType,
        isPreload: Boolean,
        iconName: String,
        dbKey: Int,
        key: String,
        texture: TileResult?
    ) {
        val queryType = KNQueryFilter.queryTypeOf(2)
        val steps = listOf(KNQueryFilter.QueryStep.DB_READ, KNQueryFilter.QueryStep.REQUEST)
        texture?.isFresh()
        if (queryFilter.containsStep(queryType, mapId, key, steps)) {
            return
        }
        queryFilter.putStep(KNQueryFilter.QueryType.TEXTURE, mapId, key, KNQueryFilter.QueryStep.DB_READ)
        CoroutineScope(TaskDispatchers.Background.loader())
            .launch { FontPoiUpdater(iconName, dbKey, dbKeys, mapId, type, key, isPreload).update() }
    }

    /** The map file of the download item, fetched and checked against its md5 (up to three tries). */
    override fun requestDownload(region: Int, resource: DownloadInfo, onState: ResourceDownloader.DownloadCallback) =
        ResourceManager().startDownload(region, resource.md5, resource, 0, onState::invoke)

    /**
     * Only the path part of dataPath.url is passed on. A malformed URL makes the URL constructor
     * throw MalformedURLException.
     */
    override fun download(mapId: Int, dataPath: DataPath, callback: DownloadCallback?): DownloadTask? {
        val loader = pathLoader
        val path = URL(dataPath.url).path
        return loader.download(mapId, path, dataPath, 5, callback)
    }

    /**
     * kind selects the query type for the duplicate check: splitTrafficMeshes passes 0 and
     * partitionTrafficMeshes passes 1. Unlike requestTexture, this method records no step itself
     * before launching MapQueryCoroutine.
     */
    private fun requestMesh(
        mapId: Int,
        secondary: Boolean,
        kind: Int,
        type: KNDisplayType,
        meshId: Int?,
        index: Int,
        cell: IntPoint,
        key: String,
        level: MapLevelInfo,
        isValid: Boolean
    ) {
        val queryType = KNQueryFilter.queryTypeOf(kind)
        val steps = listOf(KNQueryFilter.QueryStep.DB_READ, KNQueryFilter.QueryStep.REQUEST)
        if (queryFilter.containsStep(queryType, mapId, key, steps)) {
            return
        }
        CoroutineScope(TaskDispatchers.Background.loader())
            .launch { MapQueryCoroutine(kind, mapId, key, cell, level, secondary, type, meshId, index)() }
    }

    /**
     * Returns the rectangle's corners in the order (min,min), (max,min), (max,max), (min,max), as
     * floats for the overlap checks.
     */
    private fun cornersOf(mbr: MBR): List<FloatPoint> {
        return listOf(
            FloatPoint(mbr.min.x.toFloat(), mbr.min.y.toFloat()),
            FloatPoint(mbr.max.x.toFloat(), mbr.min.y.toFloat()),
            FloatPoint(mbr.max.x.toFloat(), mbr.max.y.toFloat()),
            FloatPoint(mbr.min.x.toFloat(), mbr.max.y.toFloat())
        )
    }

    /**
     * The key joins three parts: the cache type number, plus 2 at night; then 9 for secondary or 8
     * for primary; then the mesh id. For a type value T at night on secondary mesh 15000127, this
     * gives "(T+2)915000127".
     */
    fun meshCacheKey(secondary: Boolean, auto: Boolean, night: Boolean, displayType: KNDisplayType, meshId: Int): String {
        val pair = ((if (auto) {
            if (displayType == KNDisplayType.KNDisplayType_SEARCH) KNMeshCache.KNMeshCacheType.AUTO_SUB_DAY.value
            else KNMeshCache.KNMeshCacheType.AUTO_DAY.value
        } else {
            if (displayType == KNDisplayType.KNDisplayType_SEARCH) KNMeshCache.KNMeshCacheType.SUB_DAY.value
            else KNMeshCache.KNMeshCacheType.MAIN_DAY.value
        }) + (if (night) 2 else 0)) to (if (secondary) 9 else 8)
        return "${pair.first}${pair.second}$meshId"
    }

    /**
     * Same type prefix as meshCacheKey with a fixed 8, followed by the hash of
     * "meshKey_fontPOIType". The hash can be negative, giving a key such as "(T)8-12345".
     */
    fun textureCacheKey(auto: Boolean, night: Boolean, displayType: KNDisplayType, meshKey: String): String {
        val pair = ((if (auto) {
            if (displayType == KNDisplayType.KNDisplayType_SEARCH) KNMeshCache.KNMeshCacheType.AUTO_SUB_DAY.value
            else KNMeshCache.KNMeshCacheType.AUTO_DAY.value
        } else {
            if (displayType == KNDisplayType.KNDisplayType_SEARCH) KNMeshCache.KNMeshCacheType.SUB_DAY.value
            else KNMeshCache.KNMeshCacheType.MAIN_DAY.value
        }) + (if (night) 2 else 0)) to 8
        val hashCode = "${meshKey}_${KNSDK.fontPOIType}".intern().hashCode()
        return "${pair.first}${pair.second}$hashCode"
    }

    fun decodeIconBitmap(data: ByteArray?, cacheKey: String?, displayType: KNDisplayType?, name: String?, dbKey: Int): TileResult {
        if (data != null) {
            val autoMin = KNMeshCache.KNMeshCacheType.AUTO_DAY.value
            val autoMax = KNMeshCache.KNMeshCacheType.AUTO_SUB_NIGHT.value
            // Reads only the first key character as the cache type, so it relies on the type
            // number being a single digit. A null key counts as 0, an empty key fails substring,
            // and a non-digit first character throws NumberFormatException.
            val cacheType = cacheKey?.substring(0, 1)?.let { Integer.parseInt(it) } ?: 0
            // The atlas key is "autoFlag_(ordinal-1)_name_dbKey". An auto type with a display
            // ordinal of 1, name "pin" and dbKey 7 gives "true_0_pin_7". A null display type
            // yields 0 in the second slot.
            val key = "${autoMin <= cacheType && cacheType <= autoMax}_${(displayType?.ordinal ?: 1) - 1}_${name}_$dbKey"

            val options = BitmapFactory.Options()
            // Pixels are decoded at their stored size without density scaling, and alpha is kept
            // unpremultiplied.
            options.inPremultiplied = false
            options.inScaled = false
            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)
            // When the bytes do not decode, decodeByteArray returns null, nothing is cached and
            // the result holds a null bitmap.
            bitmap?.let { AtlasCache.cacheBitmap(key, it) }
            return TileResult(bitmap, null)
        }
        return TileResult(null, null)
    }

    /**
     * Adapts a cache request to decodeIconBitmap, passing the entry's size as the dbKey part of
     * the atlas key.
     */
    fun decodeIconBitmapFor(data: ByteArray?, request: CacheEntry?): TileResult {
        // Any request that is not a PoiIconEntry decodes with a null key, type and name and with
        // dbKey -1.
        val textureRequest = request as? PoiIconEntry
        return decodeIconBitmap(
            data,
            textureRequest?.cacheKey,
            textureRequest?.style,
            textureRequest?.iconName,
            textureRequest?.size ?: -1
        )
    }

    /**
     * Decodes with the base grid's scale and bounds, falling back to 0 and an empty MBR. The
     * request id is stored as the timestamp.
     */
    fun decodeCachedMesh(data: ByteArray?, meshMBR: MBR, locked: Boolean, requestId: Int): DefaultGeocodeMesh {
        val walkingGrid = MapSettings.mapData
        val dis = walkingGrid?.scale ?: 0.0f
        val mbr: MBR = walkingGrid?.bounds ?: MBR(IntPoint(), IntPoint())

        // The first argument is true only when the current cache is RealmCache.
        val tile = MeshLayerDecoder(dis, mbr).decodeLayer(currentCache() is RealmCache, meshMBR, data, null, locked)

        tile.timestamp = requestId.toLong()
        return tile
    }

    /**
     * Uses only the traffic region's bounds; no scale is passed to the parser.
     */
    fun decodeTrafficMesh(data: ByteArray?, meshMBR: MBR, palette: ColorCache): TrafficColorUpdater {
        val sysArea = MapSettings.mapRegion
        val mbr = sysArea?.bounds ?: MBR(IntPoint(), IntPoint())
        return TrafficMeshParser(mbr).parseTraffic(meshMBR, data, palette, null)
    }

    /**
     * Fills a decoded parking record with styles, spot centers, a spot index and the JSON body
     * that attachMesh later sends. Returns early and leaves the record unchanged when the lot has
     * no floors, when there is no traffic manager, or when there is no base grid.
     */
    fun attachMeshDetails(id: Int, mesh: AreaAvailability) {
        val sysArea = parkingLot(id)?.floorInfos ?: return
        val maps = ManagerHolder.trafficManager ?: return
        val sysArea2 = MapSettings.mapData ?: return

        if (sysArea2.origin == null && sysArea2.hasBounds && sysArea2.hasLevels()) {
            // The base grid center becomes the origin the first time it is needed. It is stored on
            // mapData, so later calls reuse it.
            sysArea2.origin = IntPoint(sysArea2.bounds.centerX(), sysArea2.bounds.centerY())
        }

        val origin = sysArea2.origin ?: return

        val parkingFloorAreaMap = LinkedHashMap<Int, ParkingLotGroup>()
        for (po in sysArea) {
            // Floors are indexed by group id; a later floor with the same group id replaces the
            // earlier one.
            parkingFloorAreaMap[po.groupId] = po
        }

        val floors = mesh.statuses

        // for each floor
        for ((ref, area) in floors) {
            val parkingFloorArea = parkingFloorAreaMap[ref]
            // Each floor status takes its name from the matching group. Statuses with no match
            // keep their current areaId.
            parkingFloorArea?.name?.let { area.areaId = it }

            // for each parking area in floor
            area.listeners?.let { parkingAreas ->
                for (pArea in parkingAreas) {
                    pArea.segment = maps.getPolyStyle(pArea.index)

                    pArea.polygonInfos?.let { spots ->
                        for (line in spots) {
                            val pos = line.polygon.vertices
                            if (pos != null) {
                                // A spot's center is the midpoint of the first and third vertex
                                // pairs, (pos[0],pos[1]) and (pos[4],pos[5]), shifted by the
                                // origin. Vertices (0,0) and (10,20) with origin (100,200) give
                                // (105,210). At least six values are needed.
                                val sPos = FloatPoint(
                                    (pos[0] + pos[4]) * 0.5f + origin.x,
                                    (pos[1] + pos[5]) * 0.5f + origin.y
                                )
                                // Spot positions are written into the group's areasByName keyed by
                                // spot id, which is what getParkingLotInfo later hands out.
                                parkingFloorArea?.areasByName?.put(line.id, KNMapParkingLotArea(sPos, line.type))
                            }
                        }
                    }
                }
            }

            area.primaryAreas?.let { plnfo ->
                for (i in plnfo) { i.segment = maps.getTextStyle(i.index) }
            }

            area.secondaryAreas?.let { plnfo ->
                for (i in plnfo) { i.segment = maps.getTextStyle(i.index) }
            }

            val refArray = JSONArray()
            val refJson = JSONObject()
            refJson.put("floor", area.areaId)
            refArray.put(refJson)

            area.listeners?.let { parkingAreas ->
                for (pArea in parkingAreas) {
                    pArea.polygonInfos?.let { spots ->
                        for (i in spots) {
                            // Indexes every spot id to the parking area that owns it; a duplicate
                            // id points to the last area seen.
                            area.itemsById[i.id] = pArea
                        }
                    }
                }
            }

            val refData = JSONObject()
            refData.put("parkingSpotIds", refArray)
            // The body has the form {"parkingSpotIds":[{"floor":areaId}]}. attachMesh sends it as
            // the occupancy request, and attachMesh does nothing until it is set.
            area.cachedJson = refData
        }
    }

    fun decodeParkingMesh(id: Int, data: ByteArray?): AreaAvailability {
        // Parking geometry uses the parking scale but the base grid bounds. attachMeshDetails then
        // shifts spot centers by the base grid center.
        val dis = MapSettings.mapSource?.precision?.toFloat() ?: 0.0f
        val mbr: MBR = MapSettings.mapData?.bounds ?: MBR(IntPoint(), IntPoint())

        // Decodes the record, and the details are attached before it is returned, so a caller that
        // then calls attachMesh finds cachedJson already present whenever attachMeshDetails did
        // not return early.
        val work = MeshDataDecoder(dis, mbr).parseMesh(id, data)

        attachMeshDetails(id, work)
        return work
    }
}
