/*
 * Parses one section of a search response. The given type decides which array becomes poiList, so
 * the same class serves both address and place results.
 */
package com.brisavik.knsdk.api.objects

import com.brisavik.knsdk.common.objects.KNSearchPOI
import org.json.JSONObject

/**
 * 장소 검색 결과 객체
 */
class KNSearchResultObject constructor(dic: JSONObject, type: KNSearchResultType) {
    /**
     * 결과 끝 여부
     */
    val isEnd: Boolean = dic.optBoolean("is_end")

    /**
     * 총 결과 수
     */
    val totalCnt: Int = dic.optInt("total_count")

    /**
     * 검색 결과 리스트
     */
    val poiList: List<KNSearchPOI>?

    init {
        // The array key is type.value. If no array sits under that key, poiList stays null while
        // isEnd and totalCnt are still read.
        val target = dic.optJSONArray(type.value)
        this.poiList = target?.let { jsonArray ->
            val length = jsonArray.length()
            val arrayList = ArrayList<KNSearchPOI>(length)

            for (i in 0 until length) {
                val dic = jsonArray.getJSONObject(i)
                arrayList.add(KNSearchPOI(dic))
            }
            arrayList
        }
    }

    override fun toString(): String {
        return "KNSearchResult (isEnd=$isEnd, totalCnt=$totalCnt, poiList=$poiList)"
    }

}
