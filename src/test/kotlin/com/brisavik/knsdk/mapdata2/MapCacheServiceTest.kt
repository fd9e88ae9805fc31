package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.cache.VectorMeshRecord
import com.brisavik.knsdk.cache2.ResourceEntity
import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.realmmesh.RealmMeshMbr
import com.brisavik.knsdk.realmmesh.RealmMeshPoint
import com.brisavik.knsdk.realmmesh.RealmVectorMesh
import com.brisavik.knsdk.cache2.ResourceGroupEntity
import com.brisavik.knsdk.camera.MapLevelData
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.camera.ParkingLotGroup
import com.brisavik.knsdk.camera2.MeshOverlapChecker
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.mapgeometry.TextObject
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.geocode.mesh.DefaultGeocodeMesh
import com.brisavik.knsdk.geocode.mesh.TrafficColorUpdater
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download.CountdownCallback
import com.brisavik.knsdk.map.knmaploader.worker.manager.GeoDownloadManager
import com.brisavik.knsdk.map.knmaploader.worker.manager.TileLoader
import com.brisavik.knsdk.map.knmaploader.worker.manager.TrafficInfoCallback
import com.brisavik.knsdk.map.knmapview.options.KNRouteColor
import com.brisavik.knsdk.routecolor.RouteColorSet
import java.util.Calendar
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import com.brisavik.knsdk.map.KNMapInfoParking
import com.brisavik.knsdk.map.KNParkingLotInfo
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager
import com.brisavik.knsdk.state2.ManagerHolder
import com.brisavik.knsdk.state2.MapSettings
import io.realm.Realm
import io.realm.RealmList
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/** The map manager step loads the Realm store by default, the SQLite store when the configuration asks for it; meshes, parking lots, styles and traffic states put into the store are served from it; missing cells are asked for; Realm meshes are sorted by version; text meshes place their labels. */
@RunWith(RobolectricTestRunner::class)
class MapCacheServiceTest {
    private val drive = KNDisplayType.KNDisplayType_DRIVE
    private val view = listOf(FloatPoint(0f, 0f), FloatPoint(2000f, 0f), FloatPoint(2000f, 1000f), FloatPoint(0f, 1000f))

    @Test
    fun servesStoredMeshesAndRequestsMissingCells() {
        // One level of two 1000 x 1000 cells side by side.
        MapSettings.mapData = MapLevelData().apply {
            bounds = MBR(0, 0, 2000, 1000)
            levels = arrayOf(MapLevelInfo(levelId = 1, meshWidth = 1000, meshHeight = 1000, meshXCnt = 2, meshYCnt = 1))
        }
        val store = MapCacheService.dataSource
        val stored = DefaultGeocodeMesh().apply { valid = true; coverage = MBR(0, 0, 1000, 1000) }
        val key = MapCacheService.meshCacheKey(false, false, false, drive, 1000000)
        MeshCacheManager.requestMeshes(store, 3, store.meshCachesB, listOf(key), listOf(stored), KNQueryFilter.QueryType.GEO)

        val (meshes, _) = MapCacheService.splitTrafficMeshes(0, 3, false, false, false, MBR(0, 0, 2000, 1000), 0, drive, MeshOverlapChecker, view, view)!!
        // The base layer comes first, then the stored cell, which got its cell index and outline.
        assertSame(stored, meshes[1])
        assertEquals(2, meshes.size)
        assertTrue(stored.done)
        assertEquals(0, stored.level)

        // The cell not in the store is asked for once, from the database first.
        val missing = MapCacheService.meshCacheKey(false, false, false, drive, 1000001)
        val steps = listOf(KNQueryFilter.QueryStep.DB_READ)
        repeat(250) { if (!MapCacheService.queryFilter.containsStep(KNQueryFilter.QueryType.GEO, 3, missing, steps)) Thread.sleep(20) }
        assertTrue(MapCacheService.queryFilter.containsStep(KNQueryFilter.QueryType.GEO, 3, missing, steps))
        assertNull(MapCacheService.splitTrafficMeshes(0, 3, false, false, false, MBR(0, 0, 2000, 1000), -1, drive, MeshOverlapChecker, view, view))
    }

    @Test
    fun servesStoredParkingFloorsOfLotsInView() {
        val lot = KNParkingLotInfo(7, "Lot", listOf(ParkingLotGroup(-1f, 2, "B1")), MBR(0, 0, 1000, 1000), view)
        MapSettings.mapSource = KNMapInfoParking(listOf(lot), emptyList(), 100, emptyMap())
        val floor = AreaAvailability.AreaStatus().apply { meshId = 7; sequence = 2 }
        val mesh = AreaAvailability().apply { statuses = mapOf(2 to floor) }
        val store = MapCacheService.dataSource
        MeshCacheManager.requestMeshes(store, 4, store.meshCachesF, listOf(MapCacheService.meshCacheKey(false, false, false, drive, 7)), listOf(mesh), KNQueryFilter.QueryType.PARKING)

        val lots = MapCacheService.collectPois(4, false, false, drive, 2, MBR(0, 0, 2000, 1000), FloatPoint(500f, 500f), true)!!
        assertEquals(listOf(lot to floor), lots)
        assertSame(lot.mbr, floor.coverage)
        // No floor selected, an unknown floor, or an anchor outside the lot: nothing.
        assertNull(MapCacheService.collectPois(4, false, false, drive, -1, MBR(0, 0, 2000, 1000), FloatPoint(500f, 500f), true))
        assertNull(MapCacheService.collectPois(4, false, false, drive, 5, MBR(0, 0, 2000, 1000), FloatPoint(500f, 500f), true))
        assertNull(MapCacheService.collectPois(4, false, false, drive, 2, MBR(0, 0, 2000, 1000), FloatPoint(5000f, 500f), true))
        assertEquals("Lot", MapCacheService.getParkingLotInfo(7)!!.first)
    }

    @Test
    fun publishesStoredStylesOfTheMapVersionOnly() {
        val app = RuntimeEnvironment.getApplication()
        Certified.enter(app)
        Realm.init(app)
        RealmCache.realm = RealmCache.fileInStore("KNCacheData.realm")
        RealmCache.realm!!.executeTransaction {
            it.insertOrUpdate(ResourceEntity(10000, 9, "g", RealmList(0.1f, 0.2f, 0.3f, 1f), RealmList(0f, 0f, 0f, 1f), RealmList()))
            it.insertOrUpdate(ResourceGroupEntity(11001, 9, "t", RealmList()))
        }
        MapSettings.mapVersion = 9
        val (geo, text) = RealmCache.StyleLoader().loadMainStyles(11001)
        assertEquals(listOf(9, "g", 9, "t"), listOf(geo["version"], geo["md5"], text["version"], text["md5"]))
        assertArrayEquals(floatArrayOf(0.1f, 0.2f, 0.3f, 1f), ManagerHolder.routeManager!!.getBackgroundColor(false), 0f)

        // Rows of another map version are reported but not published.
        ManagerHolder.routeManager = null
        MapSettings.mapVersion = 10
        assertEquals(9, RealmCache.StyleLoader().loadMainStyles(11001).first["version"])
        assertNull(ManagerHolder.routeManager)
        RealmCache.realm!!.close()
    }

    @Test
    fun loadsFromTheRealmStoreByDefaultAndServesItsMeshes() {
        val app = RuntimeEnvironment.getApplication()
        // With the default DB type the map manager step fills the Realm store from the data server; run again with
        // the data server emptied, it loads the map info and styles from the store alone.
        Certified.enter(app)
        Certified.enter(app) { Certified.files.clear(); Certified.initialize() }
        assertSame(RealmCache, MapCacheService.mapSource)
        assertEquals(MBR(0, 0, 100_000, 100_000).toString(), MapSettings.mapData!!.bounds.toString())
        assertNotNull(ManagerHolder.routeManager)
        assertNotNull(ManagerHolder.guideManager)

        // A mesh stored for the map's version reaches the memory store and is served from it; a row of an older
        // version is left out (and asked of the data server, which here does not answer).
        Certified.replies["/data"] = { MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE) }
        RealmCache.realm!!.executeTransaction {
            it.insertOrUpdate(RealmVectorMesh(1000000, 1, 0, RealmMeshMbr(RealmMeshPoint(0, 0), RealmMeshPoint(10_000, 10_000))))
            it.insertOrUpdate(RealmVectorMesh(1000010, 0, 0, RealmMeshMbr(RealmMeshPoint(10_000, 0), RealmMeshPoint(20_000, 10_000))))
        }
        val area = listOf(FloatPoint(0f, 0f), FloatPoint(20_000f, 0f), FloatPoint(20_000f, 10_000f), FloatPoint(0f, 10_000f))
        fun served() = MapCacheService.splitTrafficMeshes(0, 9, false, false, false, MBR(0, 0, 19_999, 9_999), 0, drive, MeshOverlapChecker, area, area)!!.first
        val end = System.currentTimeMillis() + 10_000
        while (served().size < 2 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertEquals(listOf(MBR(0, 0, 10_000, 10_000).toString()), served().drop(1).map { it.coverage.toString() })
    }

    @Test
    fun loadsTheSqliteStoreWithItsParkingLotsOnTheFirstStart() {
        fun bytes(write: DataOutputStream.() -> Unit) = ByteArrayOutputStream().also { DataOutputStream(it).use(write) }.toByteArray()
        // A lot: name, id, one floor (id 2, scale -1, "B1") and its outline of four points.
        fun DataOutputStream.lot(name: String, id: String, x: Int) {
            listOf(name, id).forEach { writeInt(it.length); writeBytes(it) }
            writeInt(1); writeInt(2); writeFloat(-1f); writeInt(2); writeBytes("B1")
            writeInt(4); listOf(x, 0, x + 100, 0, x + 100, 100, x, 100).forEach(::writeInt)
        }
        // The served configuration chooses the SQLite store with parking lots; the data server holds two lots and their
        // style, an empty style set.
        Certified.enter(RuntimeEnvironment.getApplication()) {
            Certified.replies["/api/v2/config"] = { MockResponse().setBody("""{"client_db_opt":0,"enabled_indoor_map":true}""") }
            val versioned = JSONObject().put("url", Certified.server.url("/data")).put("minor_version", 1)
            val config = JSONObject().apply { listOf("map", "map_full", "ctlmap", "regeo", "network", "parkinglot").forEach { put(it, versioned) } }
            Certified.replies["/api/v1/resource-config"] = { MockResponse().setBody(config.toString()) }
            Certified.files["parkinglot.metadata"] = bytes {
                writeInt(1); writeInt(2); lot("East", "7", 0); lot("West", "8", 200); writeInt(0); writeInt(1); writeInt(0)
            }
            Certified.files["parkinglot.style"] = bytes { writeInt(1); repeat(12) { writeInt(0) } }
            Certified.initialize()
        }
        assertSame(MapLoader2, MapCacheService.mapSource)
        assertEquals(MBR(0, 0, 100_000, 100_000).toString(), MapSettings.mapData!!.bounds.toString())
        assertEquals(listOf("East", "West"), MapSettings.mapSource!!.parkingLotInfos.map { it.name })
        assertNotNull(ManagerHolder.routeManager)
        assertNotNull(KNSDK.parkingLotManager)
    }

    @Test
    fun sortsRequestedMeshesByWhatRealmHolds() {
        val app = RuntimeEnvironment.getApplication()
        Certified.enter(app)
        Realm.init(app)
        RealmCache.realm = RealmCache.fileInStore("KNCacheData.realm")
        RealmCache.realm!!.executeTransaction {
            it.insertOrUpdate(RealmVectorMesh(11, 4, 0, RealmMeshMbr(RealmMeshPoint(0, 0), RealmMeshPoint(1000, 1000))))
            it.insertOrUpdate(RealmVectorMesh(12, 3))
            it.insertOrUpdate(VectorMeshRecord(13, 4, 0, byteArrayOf(7)))
        }
        fun entry(meshId: Int) = MeshTileEntry(6, drive, meshId, 0, MapCacheService.meshCacheKey(false, false, false, drive, meshId),
            IntPoint(), 0, MapLevelInfo(), MBR(0, 0, 1000, 1000), null, null, null, -1, 4, true)
        val (same, older, raw, none) = listOf(entry(11), entry(12), entry(13), entry(14))
        val batches = LinkedHashMap<Int, MeshLoader.MeshBatch<DefaultGeocodeMesh>>()
        val rawEntries = ArrayList<MeshTileEntry>()
        val pending = ArrayList<MeshTileEntry>()
        MeshLoader().loadMeshes(listOf(same, older, raw, none), batches, rawEntries, pending)

        // The stored mesh of the requested version is used as it is.
        val mesh = batches[6]!!.values.single()
        assertEquals(listOf(11), batches[6]!!.ids)
        assertEquals(MBR(0, 0, 1000, 1000).toString(), mesh.coverage.toString())
        // An older stored mesh goes out with its version (state 2); a raw record of the version is
        // decoded later (state 1); nothing stored is fetched (state 1).
        assertEquals(listOf(older, none), pending)
        assertEquals(listOf(2, 3), listOf(older.hitCount, older.expireTime))
        assertEquals(listOf(raw), rawEntries)
        assertEquals(listOf(1, 7), listOf(raw.hitCount, raw.data!![0].toInt()))
        RealmCache.realm!!.close()
    }

    @Test
    fun cellLoadsEndWhenTheirCellsAreAlreadyAskedForOrTheirMd5KeepsFailing() {
        val loader = TileLoader(GeoDownloadManager())
        fun entry(meshId: Int) = MeshTileEntry(7, drive, meshId, 0, MapCacheService.meshCacheKey(false, false, false, drive, meshId),
            IntPoint(), 0, MapLevelInfo(), MBR(0, 0, 1000, 1000), null, null, null, -1, 4, true)
        // A batch of cells already asked for by an earlier request fetches none of them, yet ends.
        val cells = listOf(entry(21), entry(22))
        cells.forEach { MapCacheService.queryFilter.putStepTimed(KNQueryFilter.QueryType.GEO, 7, it.cacheKey, KNQueryFilter.QueryStep.REQUEST) }
        var ended = false
        TileLoader.loadGeometryBatch(loader, 2, LinkedList(cells), "7", false) { ended = true }
        assertTrue(ended)

        // A file whose md5 never matches is asked for four times, then handed on with no data.
        Certified.enter(RuntimeEnvironment.getApplication())
        val asked = AtomicInteger()
        Certified.replies["/m"] = { asked.incrementAndGet(); MockResponse().setBody("a") }
        var result: Pair<KNError?, ByteArray?>? = null
        TileLoader.downloadWithRetry(0, KNHttpRequestType.KNHttpRequestType_GeoMesh, loader, Certified.server.url("/m").toString(), "0", { e, d -> result = e to d }, false)
        Certified.until("the file handed on") { result != null }
        assertEquals(4, asked.get())
        assertEquals(null to null, result)
    }

    @Test
    fun thePoiMeshCountdownPassesOnAnErrorOfEitherTask() {
        // The POI cache task and write task share one countdown; an error from either, first or second, reaches the listener.
        for (calls in listOf(listOf(KNError("C1"), null), listOf(null, KNError("C1")))) {
            val reported = ArrayList<KNError?>()
            val countdown = CountdownCallback(Ref.IntRef()) { reported += it }
            calls.forEach(countdown)
            assertEquals(listOf("C1"), reported.map { it?.code })
        }
    }

    @Test
    fun textMeshPlacesEachLabelAtItsMapPoint() {
        // The search map is centred on (1000, 1000) and stores coordinates at twice their size.
        MapSettings.altMapData = MapLevelData().apply { bounds = MBR(0, 0, 2000, 2000); scale = 2f }
        // A mesh centred on (500, 500) holds a label at (490, 480) twice: as whole coordinates, then as an offset
        // from the mesh centre.
        val bytes = ByteArrayOutputStream().also { DataOutputStream(it).use { out ->
            out.writeInt(1); out.writeBytes("ko"); out.writeInt(2)
            out.writeByte(0); out.writeInt(0); out.writeByte(0); out.writeInt(0); out.writeShort(1); out.writeInt(980); out.writeInt(960)
            out.writeByte(1); out.writeByte(1); out.writeBytes("A")
            out.writeByte(1); out.writeInt(0); out.writeByte(0); out.writeInt(1); out.writeShort(1); out.writeShort(20); out.writeShort(40)
            out.writeByte(1); out.writeByte(1); out.writeBytes("A")
        } }.toByteArray()
        val mesh = MapCacheService.decodeMeshData(bytes, MBR(0, 0, 1000, 1000), false, 1)
        val at = FloatPoint(-510f, -520f).toString()
        assertEquals(listOf(at, at), mesh.areas.flatMap { it.items }.map { (it as TextObject).position.toString() })
    }

    @Test
    fun trafficRepliesUpdateTheStoredTrafficMesh() {
        val mesh = TrafficColorUpdater(RouteColorSet(KNRouteColor("4088ea")).helper).apply { valid = true }
        val key = MapCacheService.meshCacheKey(false, false, false, drive, 1000000)
        val store = MapCacheService.dataSource
        MeshCacheManager.requestMeshes(store, 5, store.meshCachesE, listOf(key), listOf(mesh), KNQueryFilter.QueryType.TRAFFIC)
        assertTrue(mesh.shouldRefresh(Calendar.getInstance()))

        // The gateway's level-2 reply for mesh 0 reaches the stored mesh, which may then refresh
        // again once its next update time has passed.
        val reply = """{"time":"20200101000000","mesh_list":[{"mesh_id":0,"traffic_infos":[{"traffic_id":1,"traffic_state":2}]}]}"""
        TrafficInfoCallback(hashMapOf(1000000 to (0 to key)), GeoDownloadManager(), 5, "5_1", false, 1000000)
            .invoke(null, null, null, reply.toByteArray())
        assertTrue(mesh.shouldRefresh(Calendar.getInstance().apply { add(Calendar.SECOND, 31) }))
    }
}
