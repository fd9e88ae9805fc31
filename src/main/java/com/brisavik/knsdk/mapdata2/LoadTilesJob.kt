/*
 * Decodes tile entries into mesh areas, skipping any whose key already has an entry in the mesh
 * cache grid for its index. It passes the new cache keys and the decoded areas to the callback as
 * one pair. Unlike the grouped mesh job, a key is added only when decoding produced an area and
 * the key is not empty.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.CacheEntry
import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.mesh.MeshDataDecoder
import com.brisavik.knsdk.state2.MapSettings
import java.io.Serializable

internal class LoadTilesJob(
    private val requests: List<Pair<CacheEntry?, HashMap<String, Serializable?>?>>,
    private val callback: ((Pair<List<String>, List<AreaAvailability>>) -> Unit)?
) {
    suspend fun run() {
        val res = ArrayList<AreaAvailability>()
        val allCachekey = ArrayList<String>()
        val meshPrecision = MapSettings.mapSource?.precision?.toFloat() ?: 0F
        val entries = requests
        val meshDecoder = MeshDataDecoder(meshPrecision, MapSettings.mapData?.bounds ?: MBR(IntPoint(), IntPoint()))
        for (pair in entries) {
            val cacheEntry = pair.first
            // Null entries and entries that are not an ImageCacheEntry are ignored.
            if (cacheEntry is ImageCacheEntry) {
                val grid = MapCacheService.dataSource.meshCachesF?.get(cacheEntry.index)
                val cache = grid?.getEntry(cacheEntry.cacheKey)
                val cacheKey: String
                val result: AreaAvailability?
                if (cache == null) {
                    cacheKey = cacheEntry.cacheKey
                    // The bytes come from the paired map's "data" value. If that value is missing
                    // or is not a ByteArray, parseMesh receives null.
                    result = meshDecoder.parseMesh(cacheEntry.size, pair.second?.get("data") as? ByteArray)
                    MapCacheService.attachMeshDetails(cacheEntry.size, result)
                } else {
                    result = null; cacheKey = ""
                }
                if (result != null) {
                    if (cacheKey.isNotEmpty()) allCachekey.add(cacheKey)
                    res.add(result)
                }
            }
        }
        callback?.invoke(Pair(allCachekey, res))
    }
}
