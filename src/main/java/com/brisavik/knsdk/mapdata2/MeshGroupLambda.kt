/*
 * Decodes geocode meshes for cache entries not yet in the mesh cache and groups the results by
 * cache index. It passes the callback two maps: the decoded meshes, and the cache keys of the
 * uncached entries. The decoder is built once from the current map settings, falling back to scale
 * 0 and an empty bounds, and is reused for every entry.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.geocode.mesh.GeocodeMesh
import com.brisavik.knsdk.mesh.MeshLayerDecoder
import com.brisavik.knsdk.state2.MapSettings

internal class MeshGroupLambda(
    private val meshInfos: List<MeshTileEntry>,
    private val callback: ((KNError?, HashMap<Int, MutableList<GeocodeMesh>>, HashMap<Int, MutableList<String>>) -> Unit)?,
    private val enabled: Boolean
) {

    fun run() {
        val result = HashMap<Int, MutableList<GeocodeMesh>>()
        val missing = HashMap<Int, MutableList<String>>()
        val scale = MapSettings.mapData?.scale ?: 0f
        val bounds = MapSettings.mapData?.bounds ?: MBR(IntPoint(), IntPoint())
        val decoder = MeshLayerDecoder(scale, bounds)

        val infos = ArrayList(meshInfos)
        for (entry in infos) {
            // Entries with no data or a hit count other than 2 are skipped, so they appear in
            // neither map.
            if (entry.data == null || entry.hitCount != 2) continue
            val version = entry.expireTime
            val cached = MapCacheService.dataSource.meshCachesB?.get(entry.index)?.getEntry(entry.cacheKey)
            // Only meshes not yet cached are decoded and reported
            val mesh = if (cached == null) {
                // A key is listed as missing even if decoding then yields null, so the two maps
                // can differ.
                missing.getOrPut(entry.index) { ArrayList() }.add(entry.cacheKey)
                decoder.decodeLayer(false, entry.mbr, entry.data, null, enabled)
            } else {
                null
            }
            if (mesh != null) {
                mesh.timestamp = version.toLong()
                for (area in mesh.areas) area.locked = enabled
                result.getOrPut(entry.index) { ArrayList() }.add(mesh)
            }
        }

        callback?.invoke(null, result, missing)
    }
}
