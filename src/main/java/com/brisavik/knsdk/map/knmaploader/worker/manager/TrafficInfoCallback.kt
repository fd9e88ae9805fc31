/*
 * Applies the reply to a traffic-info POST to the cached tertiary resources, one per mesh. On
 * error, every mesh name in cacheKeyToMap gets a null traffic state stamped with the current time.
 * On a parsed JSON body, each mesh_list item becomes a map from traffic_id to traffic_state. That
 * map is applied to the mesh whose shifted id is a key of cacheKeyToMap.
 * manager.listener.consume(consumeKey) is called last for every reply, including an error, a null
 * body or unparsable JSON.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.common.category.toCalendar
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.api.ResourceFactory
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale

/**
 * 트래픽 정보 HTTP 응답 콜백.
 * - 실패 시: 요청했던 모든 메쉬에 상태 없이(null) 반영
 * - 성공 시: mesh별 traffic 상태를 캐시에 반영
 * - 응답 형식:
 *   {
 *     "time": "...",
 *     "mesh_list": [
 *       { "mesh_id": 123, "traffic_infos": [ {"traffic_id": 10, "traffic_state": 1}, ... ] },
 *       ...
 *     ]
 *   }
 */
class TrafficInfoCallback(
    private val cacheKeyToMap: HashMap<Int, Pair<Int, String>>,   // (keyId -> (mesh_id, meshIndex))
    private val manager: GeoDownloadManager,
    private val resourceType: Int,
    private val consumeKey: String,
    private val force: Boolean,
    private val offset: Int
) : (KNError?, String?, String?, ByteArray?) -> Unit {

    override fun invoke(error: KNError?, url: String?, etag: String?, data: ByteArray?) {

        fun applyTrafficState(
            cacheStore: ResourceFactory?,
            cacheKey: Int,
            meshIndex: String,
            trafficInfo: Map<Long, Int>?,
            calendar: Calendar,
            force: Boolean
        ) {
            // Gets the tertiary resource for this type and mesh name from createTertiary; a null
            // store or a null result skips the mesh.
            val tertiary = cacheStore?.createTertiary(cacheKey, meshIndex) ?: return
            tertiary?.setTrafficState(trafficInfo, calendar, force)
        }

        if (error != null) {
            // 전체 실패: 요청했던 모든 메쉬에 대해 상태 없이 적용
            val filenameList = ArrayList(cacheKeyToMap.values.map { it.second })
            // Mesh names come from the second half of each pair, and with no server reply the
            // current time in the default locale stands in for a parsed one.
            for (name in filenameList) {
                applyTrafficState(
                    MapCacheService.cacheStore,
                    resourceType,
                    name,
                    null,                     // 상태 없음
                    Calendar.getInstance(Locale.getDefault()),
                    force
                )
            }
        } else if (data != null) {
            val json = JsonUtils2.bytesToJSONObject(data)
            if (json != null) {
                // "time" 필드
                val timeStr = json.optString("time")
                val calendar = timeStr.toCalendar()

                // "mesh_list" 배열
                val meshArr = json.optJSONArray("mesh_list")
                if (meshArr != null && meshArr.length() > 0) {
                    for (i in 0 until meshArr.length()) {
                        val meshObj = meshArr.optJSONObject(i)

                        // "traffic_infos" 배열들(mesh별)
                        val trafficInfoArr = meshObj.optJSONArray("traffic_infos")
                        // mesh_id is shifted by offset to match the keys of cacheKeyToMap; with
                        // offset 2000000, a mesh_id of 15 is looked up as 2000015.
                        val meshId = offset + meshObj.optInt("mesh_id")
                        val dataToCache = LinkedHashMap<Long, Int>()

                        // A missing or empty traffic_infos array is still applied, as an empty map
                        // rather than null.
                        if (trafficInfoArr != null && trafficInfoArr.length() > 0) {
                            for (j in 0 until trafficInfoArr.length()) {
                                val trafficObj = trafficInfoArr.optJSONObject(j)
                                val id = trafficObj.optLong("traffic_id")
                                val state = trafficObj.optInt("traffic_state")
                                // A repeated traffic_id keeps the last state read, while its place
                                // in the order stays where it first appeared.
                                dataToCache[id] = state
                            }
                        }

                        // Meshes in the reply that were not requested are ignored.
                        val info = cacheKeyToMap[meshId]
                        if (info != null) {
                            val cacheStore = MapCacheService.cacheStore
                            applyTrafficState(cacheStore, resourceType, info.second, dataToCache, calendar, force)
                        }
                    }
                }
            }
            // JSON 파싱 실패해도 아래 리스너 처리 수행
        }

        // 소비 콜백
        manager.listener.consume(consumeKey)
    }
}
