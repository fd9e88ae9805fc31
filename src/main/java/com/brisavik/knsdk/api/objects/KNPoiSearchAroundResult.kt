/*
 * Wraps a nearby-POI search response. Counts and flags come straight from the JSON, and poi_list
 * becomes a list of KNPoiAroundData that is null when the key is missing.
 */
package com.brisavik.knsdk.api.objects

import com.brisavik.knsdk.download2.readInt
import org.json.JSONObject

class KNPoiSearchAroundResult constructor(dic: JSONObject) {

    /**
     * A missing total_count reads as 0, and a missing end reads as false.
     */
    val totalCnt: Int = dic.optInt("total_count")

    val end: Boolean = dic.optBoolean("end")

    val extendsIdx: Int? = dic.readInt("extends_idx")

    val poiList: List<KNPoiAroundData>?

    init {
        val target = dic.optJSONArray("poi_list")
        poiList = target?.let { jsonArray ->
            val length = jsonArray.length()
            val arrayList = ArrayList<KNPoiAroundData>(length)

            for (i in 0 until length) {
                val dic = jsonArray.getJSONObject(i)
                arrayList.add(KNPoiAroundData(dic))
            }
            arrayList
        }
    }
}
