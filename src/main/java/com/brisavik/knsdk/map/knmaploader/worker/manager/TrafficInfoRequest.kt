/*
 * Builds the traffic-info POST body from a map level and the mesh ids in cacheKeyToMap, then sends
 * it to the gateway. The attached TrafficInfoCallback applies the reply and consumes consumeKey.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.KNGetUrlForGWServer
import org.json.JSONArray
import org.json.JSONObject

class TrafficInfoRequest(
    private val level: Int,
    private val manager: GeoDownloadManager,
    private val resourceType: Int,
    private val consumeKey: String,
    private val cacheKeyToMap: HashMap<Int, Pair<Int, String>>,  // (keyId -> (mesh_id, meshIndex))
    private val force: Boolean
) {
    fun request() {
        // Offset the callback adds to each mesh_id in the reply: level 3 gives 2000000, and level
        // 1 gives 0.
        val multiplier = (level - 1) * 1_000_000

        val postParam = JSONObject()
        postParam.put("map_level", level)
        // 요청할 mesh_id 목록
        val meshIds = JSONArray(
            cacheKeyToMap.values.map { pair -> pair.first }
        )
        postParam.put("mesh_list", meshIds)

        GeoDownloadManager.requestPost(
            KNGetUrlForGWServer("api/v1/traffic-info"),
            postParam,
            TrafficInfoCallback(
                cacheKeyToMap,
                manager,
                resourceType,
                consumeKey,
                force,
                multiplier
            )
        )
    }
}
