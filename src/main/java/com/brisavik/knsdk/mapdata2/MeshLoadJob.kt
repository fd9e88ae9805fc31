/*
 * Fetches one traffic mesh through the owning MapDataStore, parses it for a grid cell and caches
 * it when it intersects the given points. A string key in owner.meshesOnLoading marks the mesh as
 * in flight, so a second job for the same id returns at once. On a request error the parser is
 * still called with null data and that error. On success it receives the response's data bytes.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KN_MAP_MESH_TRAFFIC_PATH
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.camera2.MeshOverlapChecker
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.ResourceManager
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.mesh.TrafficMeshParser

internal class MeshLoadJob(
    private val meshId: Int,
    private val owner: MapDataStore,
    private val meshX: Int,
    private val meshY: Int,
    private val cellX: Int,
    private val grid: MapLevelInfo,
    private val requestId: Int,
    private val filter: ColorCache,
    private val theme: KNMapRouteTheme,
    private val routeChecker: MeshOverlapChecker,
    private val points: List<FloatPoint>
){
  suspend fun loadTrafficMesh() {
    // intern makes equal ids share one String instance for use as the loading-map key.
    val id = "traffic_$meshId".intern()

    // Skip meshes that are already being fetched
    if (owner.meshesOnLoading.containsKey(id)) return
    // The value is unused; only the key's presence matters.
    owner.meshesOnLoading[id] = ""

    val uniqueId: Int = owner.ctlMapId
    val rootPath: String = owner.ctlMapUrl
    val apiPath: String = KN_MAP_MESH_TRAFFIC_PATH(meshX, meshY)
    val method: KNHttpRequestType = KNHttpRequestType.KNHttpRequestType_Resource

    owner.updateResource("traffic", meshId, uniqueId, rootPath, apiPath, method, null) callback@{ error, resp ->
      if (error != null) {
        // Cell bounds: with cellX 3, meshWidth 256, requestId 2 and meshHeight 128, min is (768,
        // 256) and max is (1024, 384).
        val min = IntPoint(cellX * grid.meshWidth, requestId * grid.meshHeight)
        val max = IntPoint(min.x + grid.meshWidth, min.y + grid.meshHeight)
        val mesh = owner.lodGrid?.let { TrafficMeshParser(it.bounds).parseTraffic(MBR(min, max), null, filter, error) }
        mesh ?: return@callback

        // Only meshes whose corner points intersect the given points are cached; the loading key
        // is cleared in either case.
        if (routeChecker.intersects(points, mesh.cornerPoints))
          owner.trafficMeshCache.put(meshId, mesh)
        owner.meshesOnLoading.remove(id)
        return@callback
      }

      // A missing or non-ByteArray "data" entry becomes null and is passed to the parser as such.
      val data: ByteArray? = (resp!!["data"] as? ByteArray)
      val min = IntPoint(cellX * grid.meshWidth, requestId * grid.meshHeight)
      val max = IntPoint(min.x + grid.meshWidth, min.y + grid.meshHeight)

      val mesh = owner.lodGrid?.let { TrafficMeshParser(it.bounds).parseTraffic(MBR(min, max), data, filter, error) }
      mesh ?: return@callback

      // Same intersection rule and key removal as the error branch.
      if (routeChecker.intersects(points, mesh.cornerPoints))
        owner.trafficMeshCache.put(meshId, mesh)
      owner.meshesOnLoading.remove(id)
    }
  }
}
