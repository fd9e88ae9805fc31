/*
 * Requests traffic states for a set of meshes at one map level from a gateway endpoint and writes
 * the reply into the trafficMeshCache of a MapDataStore. run builds the JSON body, attaches a
 * TrafficInfoResponseHandler carrying the same level, list, store and flag, and starts the
 * request. The handler later either marks every requested mesh with a null state on error, or
 * applies the traffic id to state pairs of each returned mesh. Cache keys combine level and mesh
 * id.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.category.toCalendar
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.netclient.HttpRequests
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.Locale

internal class TrafficInfoRequest {
    internal class TrafficInfoResponseHandler(
        private val mapLevel: Int,
        private val handler: MapDataStore,
        private val meshList: MutableList<Int>,
        private val updateCache: Boolean
    ) :
        Function2<ByteArray?, KNError?, Unit> {
        override fun invoke(respMesh: ByteArray?, error: KNError?) {
            // Cache keys offset mesh ids by level: level 3 gives 2,000,000, so mesh 1234 is looked
            // up as 2001234.
            val meshCode = (this.mapLevel - 1) * 1000000

            if (error != null) {
                this.handler.listener?.onErrorStatus(2, error)
                // On error, every requested mesh still in the cache gets a null state stamped with
                // the current time; meshes missing from the cache are skipped.
                for (i in meshList) {
                    val mesh = this.handler.trafficMeshCache.get(meshCode + i)
                    mesh?.setTrafficState(null, Calendar.getInstance(Locale.getDefault()), this.updateCache)
                }
                return
            }

            // A missing body or unparsable JSON ends the call without touching any mesh.
            if (respMesh == null) return

            // 응답 json 파싱.
            val respJSON = JsonUtils2.bytesToJSONObject(respMesh)
            if (respJSON == null) return

            // time.
            val dateString = respJSON.optString("time")
            val date = toCalendar(dateString!!)

            // mesh array.
            val meshesJAY = respJSON.optJSONArray("mesh_list")
            if (meshesJAY == null || meshesJAY.length() <= 0) return

            // mesh loop.
            val meshesCount = meshesJAY.length()
            for (m in 0 until meshesCount) {
                val meshJO = meshesJAY.optJSONObject(m)

                // traffic info array.
                val trafficsJAY = meshJO.optJSONArray("traffic_infos")
                val meshIndex = meshJO.optInt("mesh_id")
                // Insertion order follows the response, and a repeated traffic_id keeps its last
                // state. A mesh with no traffic_infos still receives an empty map.
                val trafficPairs = LinkedHashMap<Long, Int>()

                if (trafficsJAY != null && trafficsJAY.length() > 0) {
                    val trafficInfoCount = trafficsJAY.length()
                    for (t in 0 until trafficInfoCount) {
                        val trafficInfoJO = trafficsJAY.optJSONObject(t)
                        val trafficId = trafficInfoJO.optLong("traffic_id")
                        val trafficState = trafficInfoJO.optInt("traffic_state")
                        trafficPairs.put(trafficId, trafficState)
                    }
                }

                val mesh = this.handler.trafficMeshCache.get(meshCode + meshIndex)
                // Meshes that the response names but the cache lacks are skipped.
                if (mesh == null) continue
                mesh.setTrafficState(trafficPairs, date, this.updateCache)
            }
        }
    }

    fun run(): Any? {
        val trafficInfoJO = JSONObject()
        trafficInfoJO.put("map_level", this.mapLevel)
        // The mesh ids are sent as given; the handler adds the level offset itself when it looks
        // them up.
        trafficInfoJO.put("mesh_list", JSONArray(this.meshList))
        val gwURLs = KNGetUrlForGWServer("api/v1/traffic-info")
        val request = HttpRequests.createPacketRequestWithCallback(
            gwURLs,
            trafficInfoJO, TrafficInfoResponseHandler(this.mapLevel, this.handler, this.meshList, this.updateCache)
        )

        return KNAbsRetrofitClient.start2(request)
    }

    var meshList: MutableList<Int>
    private var mapLevel: Int
    private var updateCache: Boolean
    private var handler: MapDataStore

    constructor(
        mapLevel: Int,
        meshList: MutableList<Int>,
        handler: MapDataStore,
        updateCache: Boolean
    ) {
        this.meshList = meshList
        this.handler = handler
        this.mapLevel = mapLevel
        this.updateCache = updateCache
    }
}
