package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.geocode.mesh.DefaultGeocodeMesh
import com.brisavik.knsdk.geocode.mesh.GeocodeMeshDetail
import com.brisavik.knsdk.geocode.mesh.TrafficColorUpdater
import com.brisavik.knsdk.map.knmaploader.worker.manager.batchTileLoad
import com.brisavik.knsdk.map.knmaploader.worker.manager.entryLoad
import com.brisavik.knsdk.map.knmaploader.worker.manager.itemLoad
import com.brisavik.knsdk.map.knmaploader.worker.manager.listLoad
import com.brisavik.knsdk.map.knmaploader.worker.manager.trafficLoad
import com.brisavik.knsdk.state2.MapSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Performs the actual mesh data sync operation.
 *
 * Workflow:
 * 1. Prepare cache queues — drain and snapshot all shared deques (A-E)
 * 2. Build result maps — LinkedHashMap for each data type
 * 3. Build destination lists — ArrayList for each mesh cache type
 * 4. Populate result maps and request lists on the Realm dispatcher
 * 5. Check pending count — close/reopen Realm if cap exceeded
 * 6. Launch flushes of the non-empty result maps, one per data type
 * 7. Request mesh data through MeshWorkLauncher for each cache type
 * 8. Batch request new mesh fetch requests via the mesh sink
 * 9. onComplete callback
 */
class MeshDataSyncJob(
    private val source: MeshLoader,
    private val onComplete: (Boolean) -> Unit,
    private val isWorking: Boolean,
) {

    /**
     * Only the loading block switches dispatcher. The flushes and fetches started below are not
     * awaited, so this returns before they finish.
     */
    suspend fun execute(galleryCoroutineScope: CoroutineScope) {
        val cacheManager = MapCacheService.dataSource

        // Step 1: Prepare cache queues — drain and snapshot all shared deques (A-E)
        // getAllValues() snapshots and clear() drains the deque
        val queueA = cacheManager.queueB?.let { deque -> deque.getAllValues().also { deque.clear() } }
        // Variable letters do not match getter letters (queueB comes from getQueueF, queueC from
        // getQueueE, and so on). A null deque leaves that snapshot null for its loader.
        val queueB = cacheManager.queueF?.let { deque -> deque.getAllValues().also { deque.clear() } }
        val queueC = cacheManager.queueE?.let { deque -> deque.getAllValues().also { deque.clear() } }
        val queueD = cacheManager.queueC?.let { deque -> deque.getAllValues().also { deque.clear() } }
        val queueE = cacheManager.queueD?.let { deque -> deque.getAllValues().also { deque.clear() } }

        // Step 2: Build result maps — LinkedHashMap for each data type
        val resultMapA = LinkedHashMap<Int, MeshLoader.MeshBatch<DefaultGeocodeMesh>>()
        val resultMapB = LinkedHashMap<Int, MeshLoader.MeshBatch<TrafficColorUpdater>>()
        val resultMapC = LinkedHashMap<Int, MeshLoader.MeshBatch<GeocodeMeshDetail>>()
        val resultMapD = LinkedHashMap<Int, MeshLoader.MeshBatch<TileResult>>()
        val resultMapE = LinkedHashMap<Int, MeshLoader.MeshBatch<AreaAvailability>>()

        // Step 3: Build destination lists — ArrayList for each mesh cache type
        val meshListA = ArrayList<MeshTileEntry>()
        val meshListB = ArrayList<RouteTileEntry>()
        val meshListC = ArrayList<MeshTileAltEntry>()
        val meshListD = ArrayList<ImageCacheEntry>()
        val newMashTileRequestA = ArrayList<MeshTileEntry>()
        val newMashTileRequestB = ArrayList<RouteTileEntry>()
        val newMashTileRequestC = ArrayList<MeshTileAltEntry>()
        val poiIconRequestList = ArrayList<PoiIconEntry>()
        val parkinglotRequestList = ArrayList<ImageCacheEntry>()

        // Step 4: Prepare
        withContext(CoroutineDispatchers.CacheDispatchers.realmDb) {
            try {
                // Any exception stops the loaders after the failing one and is swallowed. Whatever
                // the maps and lists hold by then is still flushed and requested below.
                source.loadMeshes(queueA, resultMapA, meshListA, newMashTileRequestA)
                source.loadPaletteMeshes(queueB, resultMapB, meshListB, newMashTileRequestB)
                source.loadLayerMeshes(queueC, resultMapC, meshListC, newMashTileRequestC)
                source.loadRawMeshes(queueD, resultMapD, poiIconRequestList)
                source.loadFloorMeshes(queueE, resultMapE, meshListD, parkinglotRequestList)
            } catch (e: Exception) {
            }

            // Only the size of queueA adds to pending, and a null queue adds 0. With pending 990,
            // a queueA of 20 items and maxCacheSize 1000, pending becomes 1010 and the realm is
            // reopened.
            val trafficSize = queueA?.size ?: 0
            source.counter += trafficSize

            // Step 5: if pending > maxCacheSize → close + reopen the map realm
            if (source.counter > source.maxCacheSize) {
                RealmCache.realm?.close()
                // This runs inside the same realmDb block as the loaders, after they have
                // finished. Pending restarts from 0 once the realm is reopened.
                RealmCache.realm = RealmCache.fileInStore("map.realm")
                source.counter = 0
            }
        }

        // Step 6: Batch flush — dispatch by data type.
        if (resultMapA.isNotEmpty()) {
            // Each flush is launched in the caller's scope, so cancelling that scope cancels
            // flushes still running.
            galleryCoroutineScope.launch(CoroutineDispatchers.CacheDispatchers.cacheGeo) {
                GeoEntryFlushCoroutine(resultMapA, cacheManager)()
            }
        }
        if (resultMapB.isNotEmpty()) {
            galleryCoroutineScope.launch(CoroutineDispatchers.CacheDispatchers.cacheTraffic) {
                TrafficQueryCoroutine(resultMapB, cacheManager).run()
            }
        }
        // Maps C and D share one flush coroutine, which is started if either map has entries and
        // always gets both.
        if (resultMapC.isNotEmpty() || resultMapD.isNotEmpty()) {
            galleryCoroutineScope.launch(CoroutineDispatchers.CacheDispatchers.cacheText) {
                TextAndTextureFlushCoroutine(resultMapC, resultMapD, cacheManager)()
            }
        }
        if (resultMapE.isNotEmpty()) {
            galleryCoroutineScope.launch(CoroutineDispatchers.CacheDispatchers.cacheParking) {
                ParkingEntryFlushCoroutine(resultMapE, cacheManager)()
            }
        }

        // Step 7: Request mesh data through MeshWorkLauncher for each cache type
        for (item in meshListA) {
            // Only geometry meshes receive isWorking.
            MapCacheService.meshWorker.loadGeometryMesh(item, isWorking, null)
        }
        for (item in meshListB) {
            MapCacheService.meshWorker.loadTrafficMesh(item, null)
        }
        for (item in meshListC) {
            MapCacheService.meshWorker.loadTextMesh(item, null)
        }
        for (item in meshListD) {
            MapCacheService.meshWorker.loadParkingMesh(item, null)
        }

        // Step 8: Batch request new mesh fetch requests via the mesh sink
        if (newMashTileRequestA.isNotEmpty()) {
            val sink = MapCacheService.meshSink
            // With no sink, this batch of requests is dropped. The lists are local and are not
            // kept for a later run.
            if (sink != null) {
                val url = MapSettings.mapUrl
                // A new scope is created here, so these fetches are not cancelled with the
                // caller's scope.
                CoroutineScope(CoroutineDispatchers.NetworkDispatchers.nretClient).launch {
                    batchTileLoad(newMashTileRequestA, sink, url, true)
                }
            }
        }
        if (newMashTileRequestB.isNotEmpty()) {
            val sink = MapCacheService.meshSink
            if (sink != null) {
                // Route tiles use ctlMapUrl, while geometry and alternate tiles use mapUrl.
                val url = MapSettings.ctlMapUrl
                CoroutineScope(CoroutineDispatchers.NetworkDispatchers.nretClient).launch {
                    trafficLoad(newMashTileRequestB, sink, url)
                }
            }
        }
        if (newMashTileRequestC.isNotEmpty()) {
            val sink = MapCacheService.meshSink
            if (sink != null) {
                val url = MapSettings.mapUrl
                CoroutineScope(CoroutineDispatchers.NetworkDispatchers.nretClient).launch {
                    entryLoad(newMashTileRequestC, sink, url, true)
                }
            }
        }
        if (poiIconRequestList.isNotEmpty()) {
            val sink = MapCacheService.meshSink
            if (sink != null) {
                val url = MapSettings.poiIconUrl
                CoroutineScope(CoroutineDispatchers.NetworkDispatchers.nretClient).launch {
                    listLoad(poiIconRequestList, sink, url)
                }
            }
        }
        if (parkinglotRequestList.isNotEmpty()) {
            val sink = MapCacheService.meshSink
            if (sink != null) {
                val url = MapSettings.parkinglotUrl
                CoroutineScope(CoroutineDispatchers.NetworkDispatchers.nretClient).launch {
                    itemLoad(parkinglotRequestList, sink, url)
                }
            }
        }

        // Step 9: onComplete callback
        onComplete(false)
    }
}
