package com.brisavik.knsdk.parking

import androidx.collection.LruCache

import com.brisavik.knsdk.camera.ParkingLotGroup
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.map.KNMapParkingLotArea
import com.brisavik.knsdk.map.MapParkingInfo
import com.brisavik.knsdk.map.ParkingLotInfo
import com.brisavik.knsdk.scene.MapStyle

import java.util.concurrent.ConcurrentHashMap

@Deprecated("All functionalities of this module have been moved into KNMapLoader2")
internal class MeshCacheManager(internal val metadata: MapParkingInfo, private val styler: MapStyle, private val mapCenter: FloatPoint) {
    var listener: MeshLoadListener? = null
    private val cachesByThread = ConcurrentHashMap<Long, LruCache<Int, AreaAvailability>>()
    /**
     * If two parking lot infos share an id, the later one is kept.
     */
    internal val tilesByKey: Map<Int, ParkingLotInfo> = metadata.parkingLotInfos.associateBy { it.id }
    private val loadingKeys = ConcurrentHashMap<Int, Boolean>()

    /**
     * Copies floor names and styles into the loaded mesh and records the
     * centers of its parking lot areas in the matching floors.
     */
    private fun applyMeshInfos(mesh: AreaAvailability, floors: List<ParkingLotGroup>) {
        val floorsByKey = HashMap<Int, ParkingLotGroup>()
        for (floor in floors) {
            floorsByKey[floor.groupId] = floor
        }
        mesh.statuses.forEach { (key, group) ->
            val floor = floorsByKey[key]
            floor?.name?.let { group.areaId = it }
            group.listeners?.forEach { shape ->
                shape.segment = styler.getPolyStyle(shape.index)
                shape.polygonInfos?.forEach { area ->
                    val vertices = area.polygon.vertices
                    if (vertices != null) {
                        // Center of the diagonal between the first and third vertex, moved by the map center
                        val center = FloatPoint(
                            mapCenter.x + (vertices[0] + vertices[4]) * 0.5f,
                            mapCenter.y + (vertices[1] + vertices[5]) * 0.5f
                        )
                        floor?.areasByName?.put(area.id, KNMapParkingLotArea(center, area.type))
                    }
                }
            }
            group.primaryAreas?.forEach { it.segment = styler.getTextStyle(it.index) }
            group.secondaryAreas?.forEach { it.segment = styler.getTextStyle(it.index) }
        }
    }

    fun clearCaches() {
        // Only empties the caches. Codes already marked as loading stay marked.
        cachesByThread.forEach { it.value.evictAll() }
    }

    /**
     * Gets cached mesh data. If it's not available the loading will be started.
     * @return The mesh, if available, or null.
     * @param meshCode The mesh code
     * @param onFinished Called after loading was started, with whether the mesh has been loaded by then.
     */
    fun getMesh(meshCode: Int, onFinished: ((Boolean)->Unit)?): AreaAvailability? {
        // Meshes are cached per calling thread.
        val threadId = Thread.currentThread().id
        // Each thread gets its own cache of at most two meshes, so a mesh loaded on one thread is
        // not returned to another.
        val cache = cachesByThread.getOrPut(threadId) { LruCache(2) }

        val presentMesh = cache[meshCode]
        if (presentMesh != null) return presentMesh

        // Start loading the mesh
        if (loadingKeys[meshCode] != true) {
            var fetched = false
            val listener = listener
            if (listener != null) {
                // Without a listener or floor infos for this code nothing is requested, and
                // onFinished gets false.
                val floors = tilesByKey[meshCode]?.floorInfos
                if (floors != null) {
                    // Marks the code as loading so later misses do not request it again until it has loaded.
                    loadingKeys[meshCode] = true
                    listener.loadMesh(meshCode) { mesh ->
                        synchronized(listener) {
                            applyMeshInfos(mesh, floors)
                            // Goes into the cache of the thread that called getMesh, even if the
                            // callback runs on another thread.
                            cache.put(meshCode, mesh)
                            loadingKeys.remove(meshCode)
                            fetched = true
                        }
                    }
                }
            }

            if (onFinished != null) {
                // Only true when the listener called onLoaded before loadMesh returned. A later
                // callback still fills the cache but is reported as false here.
                onFinished(fetched)
            }
        }

        // A miss always returns null. Callers have to ask again to get the mesh from the cache.
        return null
    }
}
