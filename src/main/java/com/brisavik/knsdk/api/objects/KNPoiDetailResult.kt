/*
 * Parses a POI detail JSON reply into entries, each with an optional info.
 */
package com.brisavik.knsdk.api.objects

import org.json.JSONObject

/**
 * POI detail reply: one entry per requested id, in "detail_list", each holding its "info".
 */
class KNPoiDetailResult(dic: JSONObject) {
    /**
     * Null when "detail_list" is absent; an entry that is not an object makes getJSONObject throw.
     */
    val detailList: List<KNPoiDetail>? = dic.optJSONArray("detail_list")?.let { jsonArray ->
        List(jsonArray.length()) { KNPoiDetail(jsonArray.getJSONObject(it)) }
    }

    class KNPoiDetail(dic: JSONObject) {
        val info: KNPoiDetailInfo? = dic.optJSONObject("info")?.let { KNPoiDetailInfo(it) }
    }
}
