/*
 * Splits a search response into optional address and place sections. Each section is parsed by
 * KNSearchResultObject with the type that selects its array key.
 */
package com.brisavik.knsdk.api.objects

import org.json.JSONObject

/**
 * 장소 검색 결과
 */
class KNSearchResult constructor(dic: JSONObject) {
    /**
     * 주소 검색 결과
     */
    val addressResult: KNSearchResultObject?

    /**
     * 장소명 검색 결과
     */
    val placeResult: KNSearchResultObject?

    init {
        val addressJson = dic.optJSONObject("address_result")
        // This is null when address_result is missing or not an object, so callers must null-check
        // both sections.
        this.addressResult = addressJson?.let { jsonObject -> KNSearchResultObject(jsonObject, KNSearchResultType.ADDRESS) }

        val placeJson = dic.optJSONObject("place_result")
        this.placeResult = placeJson?.let { jsonObject -> KNSearchResultObject(jsonObject, KNSearchResultType.PLACE) }
    }

    override fun toString(): String {
        return "KNSearchResult (addressResult=$addressResult, placeResult=$placeResult)"
    }

}
