/*
 * Builds data meshes for the requests that are missing from the shared data mesh cache. Each build
 * uses the pair's metadata "data" bytes and the request's content, within the area map bounds.
 * Requests that aren't data mesh requests are skipped, and so are meshes already cached.
 * onComplete receives the ids and the built meshes as two lists.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.meshbuilder.DataMeshBuilder
import com.brisavik.knsdk.meshdata.DataMesh
import com.brisavik.knsdk.meshrequest.DataMeshRequest
import com.brisavik.knsdk.meshrequest.MeshRequest
import com.brisavik.knsdk.state2.MapSettings
import java.io.Serializable

internal class MeshDataBuildCoroutine(
    private val pairs: List<Pair<MeshRequest, HashMap<String, Serializable>?>>,
    private val onComplete: ((Pair<List<String>, List<DataMesh>>) -> Unit)?,
) {
    fun run() {
        val outPairs = ArrayList<DataMesh>()
        val outList = ArrayList<String>()

        // Falls back to an MBR of two default IntPoints when no area map info is set.
        val mbr: MBR =
            MapSettings.areaMapInfo?.bounds
                ?: MBR(IntPoint(), IntPoint())
        val fileRegion = DataMeshBuilder(mbr)

        for ((meshIdentifier, metadata: HashMap<String, Serializable>?) in pairs) {
            val request = meshIdentifier as? DataMeshRequest
            if (request == null) continue

            val cache = MapCacheService.store.dataMeshCaches
            val cachedMesh = cache?.get(request.layerId)?.get(request.meshId)

            // Only meshes missing from the cache are built and reported by id.
            val meshId: String
            val data: DataMesh?
            if (cachedMesh == null) {
                meshId = request.meshId
                data = fileRegion.build(
                    request.bounds,
                    metadata?.get("data") as? ByteArray,
                    request.content,
                    null,
                )
            } else {
                // Cached meshes get an empty id and null data, so the null check below skips them.
                meshId = ""
                data = null
            }
            if (data == null) continue

            // A built mesh whose request id is empty still goes into the mesh list but not the id
            // list, so the two lists can differ in length.
            if (meshId.isNotEmpty()) {
                outList.add(meshId)
            }
            outPairs.add(data)
        }

        onComplete?.invoke(Pair(outList, outPairs))
    }
}
