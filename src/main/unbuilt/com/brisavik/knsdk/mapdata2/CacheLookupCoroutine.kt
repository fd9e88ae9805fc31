/*
 * Walks a snapshot of region mesh requests and skips any that have no content or whose status
 * isn't 2. Each remaining request is looked up in the shared region mesh cache by layer and mesh
 * id. Cache misses are recorded per layer and built from their content, and the built meshes are
 * grouped per layer as well. Both maps go to onResult with a null error.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.meshbuilder.RegionMeshBuilder
import com.brisavik.knsdk.meshdata.RegionMesh
import com.brisavik.knsdk.meshrequest.RegionMeshRequest
import com.brisavik.knsdk.state2.MapSettings

internal class CacheLookupCoroutine(
    private val meshes: List<RegionMeshRequest>,
    private val onResult: (
        (KNError?, HashMap<Int, List<RegionMesh>>, HashMap<Int, List<String>>) -> Unit
    )?,
    private val useCache: Boolean,
) {
    fun run() {
        val fileFormatVer = HashMap<Int, List<RegionMesh>>()
        val cacheMiss = HashMap<Int, List<String>>()
        // Without driving map info, the builder gets dimension 0 and an MBR made of two default
        // IntPoints.
        val dimension: Float = MapSettings.driveMapInfo?.dimension ?: 0.0f
        val mbr: MBR =
            MapSettings.driveMapInfo?.bounds
                ?: MBR(IntPoint(), IntPoint())
        val fileRegion = RegionMeshBuilder(dimension, mbr)

        // Iterating a copy keeps the loop unaffected by later changes to meshes.
        for (item in ArrayList(meshes)) {
            if (item.content == null || item.status != 2) continue

            var cached: RegionMesh? = null
            val cache = MapCacheService.store.regionMeshCaches
            if (cache != null) {
                cached = cache[item.layerId]?.get(item.meshId)
            }

            // Only meshes missing from the cache are recorded as misses and built.
            val reader: RegionMesh? =
                if (cached == null) {
                    (cacheMiss.getOrPut(item.layerId) { arrayListOf() } as MutableList<String>).add(item.meshId)
                    fileRegion.build(item.bounds, item.content, null, useCache)
                } else {
                    null
                }

            // A miss whose build returns null is still listed in cacheMiss but adds no mesh, so
            // the two maps can hold different layers.
            reader?.let {
                (fileFormatVer.getOrPut(item.layerId) { arrayListOf() } as MutableList<RegionMesh>).add(it)
            }
        }

        onResult?.invoke(null, fileFormatVer, cacheMiss)
    }
}
