/*
 * Downloads and decodes the geometry of one map mesh, then caches it if it overlaps the given
 * points. The download runs through the store's resource updater. Its completion lambda builds the
 * mesh rectangle from the level's cell size and decodes the data. If the decoder left the mesh
 * unfinished, it prepends a plain polygon covering the whole cell. Last, it removes this load's
 * key from the store's loading set.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KN_MAP_MESH_GEOMETRY_PATH
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.camera2.MeshOverlapChecker
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.floatsToBytes
import com.brisavik.knsdk.download2.shortsToBytes
import com.brisavik.knsdk.layer2.GeometryLayer
import com.brisavik.knsdk.layer2.LayerItem
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.GeometryLayerType
import com.brisavik.knsdk.mesh.MeshLayerDecoder
import java.io.Serializable

class GeometryLoadCoroutine (
    private val store: MapDataStore,
    private val serial: Int,
    private val zoomLevel: Int,
    private val meshIndex: Int,
    private val withTexture: Boolean,
    private val col: Int,
    private val levelInfo: MapLevelInfo,
    private val row: Int,
    private val meshOverlapChecker: MeshOverlapChecker,
    private val points: List<FloatPoint>,
    private val cacheable: Boolean,
    private val cacheIndex: Int,
    private val key: String
) {

    suspend fun load() {
        val mapId = this.store.mapId
        val mapUrl = this.store.mapUrl
        // The resource path depends only on zoom level, mesh index and the texture flag.
        val uri = KN_MAP_MESH_GEOMETRY_PATH(
            this.zoomLevel,
            this.meshIndex,
            this.withTexture
        )
        // All remaining work runs in this completion lambda, so nothing is decoded or cached until
        // the request finishes.
        this.store.updateResource(
            "geometry",
            serial,
            mapId,
            mapUrl,
            uri,
            KNHttpRequestType.KNHttpRequestType_GeoMesh,
            null
        ) { error: KNError?, result: Map<String, Serializable?>? ->
            val minPoint = IntPoint(
                levelInfo.meshWidth * col,
                levelInfo.meshHeight * row
            )
            // The rectangle covers one mesh cell: with meshWidth 100 and col 3, x runs from 300 to
            // 400.
            val maxPoint = IntPoint(
                minPoint.x + levelInfo.meshWidth,
                minPoint.y + levelInfo.meshHeight
            )
            val mbr = MBR(minPoint, maxPoint)

            // Both `!!` throw if the store holds no drive map info.
            val decoder = MeshLayerDecoder(
                this.store.driveMapInfo!!.scale,
                this.store.driveMapInfo!!.bounds
            )

            // Data is read only when there is no error. A "data" entry that is not a ByteArray
            // gives null. A null result with no error throws.
            val mesh = MeshLayerDecoder.decode(
                decoder,
                cached = false,
                meshCoverage = mbr,
                data = if (error == null) result!!["data"] as? ByteArray else null,
                error = error
            )

            // A fallback polygon is added only when the decoder did not mark the mesh done;
            // marking it first keeps it from being added again.
            if (!mesh.done) {
                mesh.markDone()
                val layer = GeometryLayer().apply {
                    type = GeometryLayerType.POLYGON
                    index = 1
                    level = 0
                }
                val layerData = GeometryLayer.LayerData()
                layer.children = mutableListOf(layerData)
                layerData.apply {
                    // Vertices are the four corners in the order min-min, max-min, max-max,
                    // min-max, each shifted by the same constant on both axes, packed as float
                    // bytes.
                    vertexData = (floatArrayOf(
                        mbr.min.x - 400000.0f, mbr.min.y - 400000.0f,
                        mbr.max.x - 400000.0f, mbr.min.y - 400000.0f,
                        mbr.max.x - 400000.0f, mbr.max.y - 400000.0f,
                        mbr.min.x - 400000.0f, mbr.max.y - 400000.0f
                    )).floatsToBytes()
                    // The layer's points keep the unshifted corners.
                    layer.points = listOf(
                        FloatPoint(mbr.min.x, mbr.min.y),
                        FloatPoint(mbr.max.x, mbr.min.y),
                        FloatPoint(mbr.max.x, mbr.max.y),
                        FloatPoint(mbr.min.x, mbr.max.y)
                    )
                    // Indices 0-1-3 and 1-2-3 form two triangles that share the 1-3 diagonal and
                    // together fill the quad.
                    layerData.normalData = (shortArrayOf(
                        0, 1, 3,
                        1, 2, 3
                    )).shortsToBytes()
                    // Name and title come from the content hashes of the packed buffers and are
                    // interned, so equal rectangles yield equal strings.
                    name = "${layerData.vertexData?.contentHashCode()}_11".intern()
                    title = "${layerData.normalData?.contentHashCode()}_15".intern()
                }
                // The fallback layer is placed first, ahead of the decoded areas.
                val addedList =  ArrayList<LayerItem>()
                addedList.add(layer)
                addedList.addAll(mesh.areas)
                mesh.areas = addedList.toList()
            }

            // A mesh whose corners miss the given points is not cached.
            val intersects = meshOverlapChecker.intersects(points, mesh.cornerPoints)
            if (intersects) {
                this.store.meshCaches.cacheFor(cacheIndex, cacheable).put(serial, mesh)
            }

            // The key is removed whether or not the mesh was cached.
            this.store.meshesOnLoading.remove(this.key)
        }
    }
}
