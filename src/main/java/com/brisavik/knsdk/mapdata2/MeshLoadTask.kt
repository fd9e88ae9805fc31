/*
 * Runs the same cache-check-and-decode pass over pairs of a cache entry and an attribute map,
 * returning flat lists instead of maps grouped by index. The callback receives the keys of entries
 * not in the mesh cache, along with the meshes decoded from each pair's "data" bytes. The decoder
 * is built once from the current map settings and reused for every pair.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.CacheEntry
import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.geocode.mesh.GeocodeMesh
import com.brisavik.knsdk.mesh.MeshLayerDecoder
import com.brisavik.knsdk.state2.MapSettings
import java.io.Serializable

internal class MeshLoadTask(
    private val pairs: List<Pair<CacheEntry?, HashMap<String, Serializable?>?>>,
    private val callback: ((Pair<List<String>, List<GeocodeMesh>>) -> Unit)?,
    private val enabled: Boolean
) {

    fun run() {
        val result = ArrayList<GeocodeMesh>()
        val missing = ArrayList<String>()
        val scale = MapSettings.mapData?.scale ?: 0f
        val bounds = MapSettings.mapData?.bounds ?: MBR(IntPoint(), IntPoint())
        val decoder = MeshLayerDecoder(scale, bounds)

        for (pair in pairs) {
            // A missing "dataVersion" falls back to -1, and that value becomes the mesh timestamp
            // through its string form.
            val version = pair.second?.get("dataVersion") ?: -1L
            // Pairs whose first element is not a MeshTileEntry are skipped entirely.
            val entry = pair.first as? MeshTileEntry ?: continue
            val cached = MapCacheService.dataSource.meshCachesB?.get(entry.index)?.getEntry(entry.cacheKey)
            // Only meshes not yet cached are decoded and reported
            val mesh = if (cached == null) {
                missing.add(entry.cacheKey)
                decoder.decodeLayer(false, entry.mbr, pair.second?.get("data") as? ByteArray, null, enabled)
            } else {
                null
            }
            if (mesh != null) {
                mesh.timestamp = version.toString().toLong()
                for (area in mesh.areas) area.locked = enabled
                result.add(mesh)
            }
        }

        callback?.invoke(Pair(missing, result))
    }
}
