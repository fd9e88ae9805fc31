/*
 * Holds one search result (name, position, address, optional road address and guide points) and
 * turns it into a KNPOI.
 */
package com.brisavik.knsdk.common.objects

import com.brisavik.knsdk.common.util.IntPoint
import org.json.JSONObject

class KNSearchPOI(name: String, x: Int, y: Int, address: String, road_address: String? = null, guidePoints: List<KNPOI>? = null) {
    var pos: IntPoint = IntPoint()
        private set
    val name: String
    val address: String
    val rnAddress: String?

    var guidePoints: List<KNPOI>? = null
        private set

    init {
        this.name = name
        pos = IntPoint(x, y)
        this.address = address
        rnAddress = road_address
        this.guidePoints = guidePoints
    }

    /**
     * Each "guide_points" entry becomes a KNPOI through its JSON constructor; a missing
     * "road_address" gives "" rather than null.
     */
    constructor(dic: JSONObject) : this(
        name = dic.optString("name"),
        x = dic.optInt("x"),
        y = dic.optInt("y"),
        // Falls back to the name when no address is given.
        address = if (!dic.isNull("address")) dic.optString("address") else dic.optString("name"),
        road_address = dic.optString("road_address"),
        guidePoints = dic.optJSONArray("guide_points")?.let { arr ->
            List(arr.length()) { KNPOI(arr.getJSONObject(it)) }
        }
    )

    /**
     * Only the name and position carry over. When guide points exist, the first point's
     * coordinates replace the result's own; for example, a first guide point at (10, 20) gives a
     * KNPOI at (10, 20).
     */
    internal fun toKNPoi(): KNPOI {
        val poi = KNPOI(name, pos.x, pos.y)
        guidePoints?.takeIf { it.isNotEmpty() }?.let { points ->
            poi.pos = IntPoint(points[0].pos.x, points[0].pos.y)
        }
        return poi
    }

    override fun toString(): String {
        return "KNPOI(name=$name, pos=$pos, address=$address, rnAddress=$rnAddress, guidePoints=$guidePoints)"
    }
}
