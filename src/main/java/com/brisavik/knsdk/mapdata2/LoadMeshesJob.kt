/*
 * Decodes downloaded mesh entries that have no entry in the mesh cache grid for their index. It
 * groups the decoded areas and their cache keys by entry index, then reports both maps with a null
 * error. The decoder is built once per run from the map source precision and the map data bounds.
 * It falls back to 0 when the precision is missing and to an empty MBR when the bounds are
 * missing.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.mesh.MeshDataDecoder
import com.brisavik.knsdk.state2.MapSettings

internal class LoadMeshesJob(
    private val requests: List<ImageCacheEntry>,
    private val callback: ((KNError?, HashMap<Int, MutableList<AreaAvailability>>, HashMap<Int, MutableList<String>>) -> Unit)?
) {
    suspend fun run() {
        val res = HashMap<Int, MutableList<AreaAvailability>>()
        val allCachekey = HashMap<Int, MutableList<String>>()
        val meshPrecision = MapSettings.mapSource?.precision?.toFloat() ?: 0F
        val entries = requests
        val meshDecoder = MeshDataDecoder(meshPrecision, MapSettings.mapData?.bounds ?: MBR(IntPoint(), IntPoint()))
        // Iterates a copy of the request list rather than the list itself.
        for (entry in ArrayList(entries)) {
            // Only entries that carry data and have expireTime 2 are decoded. All other entries
            // are skipped without any report.
            if (entry.data != null && entry.expireTime == 2) {
                val grid = MapCacheService.dataSource.meshCachesF?.get(entry.index)
                val cache = grid?.getEntry(entry.cacheKey)
                val result: AreaAvailability?
                if (cache == null) {
                    // The key is recorded before decoding, so it stays in allCachekey even when
                    // parseMesh returns null and no area is added.
                    if (!allCachekey.containsKey(entry.index)) allCachekey[entry.index] = ArrayList()
                    allCachekey[entry.index]?.add(entry.cacheKey)
                    result = meshDecoder.parseMesh(entry.size, entry.data)
                    MapCacheService.attachMeshDetails(entry.size, result)
                } else {
                    result = null
                }
                if (result != null) {
                    if (!res.containsKey(entry.index)) res[entry.index] = ArrayList()
                    res[entry.index]?.add(result)
                }
            }
        }
        callback?.invoke(null, res, allCachekey)
    }
}
