/*
 * Parses alternate-map text mesh tiles from raw cache payloads into GeocodeMeshDetail objects. It
 * passes them to the callback together with the cache keys they were parsed from. One
 * TextMeshParser, built from altMapData's scale and bounds (zero and an empty MBR when absent), is
 * shared by all entries. Only MeshTileAltEntry items are handled; other entries are skipped.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.CacheEntry
import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.geocode.mesh.GeocodeMeshDetail
import com.brisavik.knsdk.mesh.TextMeshParser
import com.brisavik.knsdk.state2.MapSettings
import java.io.Serializable

internal object MapMeshBuilder {

    suspend fun build(raw: List<Pair<CacheEntry?, HashMap<String, Serializable?>?>>, callback: ((Pair<List<String>, List<GeocodeMeshDetail>>) -> Unit)?, readOnly: Boolean) = run {
        val meshes = ArrayList<GeocodeMeshDetail>()
        val requestKeys = ArrayList<String>()

        val altMapLevel = MapSettings.altMapData
        val parser = TextMeshParser(
            altMapLevel?.scale ?: 0f,
            altMapLevel?.bounds ?: MBR(IntPoint(), IntPoint())
        )

        fun parse(entry: MeshTileAltEntry, raw: HashMap<String, Serializable?>?) {
            val index = MapCacheService.dataSource.meshCachesD?.get(entry.index)
            val data = index?.getEntry(entry.cacheKey)

            val cacheKey: String
            // A tile is parsed only when the meshCachesD index for its slot has no entry under its
            // key. Already cached tiles add nothing to either list.
            val geo = when (data) {
                null -> {
                    cacheKey = entry.cacheKey
                    parser.parseTexts(entry.mbr, raw?.get("data") as? ByteArray, null, readOnly)
                }
                else -> {
                    cacheKey = ""
                    null
                }
            }

            geo?.also {
                if (cacheKey.isNotEmpty()) {
                    requestKeys.add(cacheKey)
                }
                meshes.add(it)
            }
        }

        raw.forEach { (entry, data) ->
            (entry as? MeshTileAltEntry)?.also { parse(it, data) }
        }

        // The callback is invoked once, even when both lists are empty.
        callback?.invoke(requestKeys to meshes)
    }
}
