/*
 * Builds a read-only place record from one around-search JSON object, parsing guide points, oil
 * prices, parking and place-type data into their own classes during construction. Missing scalar
 * keys fall back to an empty string or 0, and missing nested objects or arrays leave their field
 * null.
 */
package com.brisavik.knsdk.api.objects

import com.brisavik.knsdk.common.objects.KNPOI

import org.json.JSONObject

class KNPoiAroundData(dic: JSONObject) {
    val poiId = dic.optString("poi_id")
    val name = dic.optString("name")
    val x = dic.optInt("x")
    val y = dic.optInt("y")
    val addr = dic.optString("addr")
    val rnaddr = dic.optString("rn_addr")
    val tel = dic.optString("tel")
    val placeUrl = dic.optString("place_url")
    /**
     * Null when guide_list is absent or is not an array. Any element that is not a JSON object
     * makes getJSONObject throw, so the whole constructor fails.
     */
    val guideList: List<KNPoiAroundDataGuide>? = run {
        val jsonArray = dic.optJSONArray("guide_list")
        if (jsonArray != null) {
            val size = jsonArray.length()
            val arrayList = ArrayList<KNPoiAroundDataGuide>(size)
            run {
                var i = 0
                while (i < size) {
                    val jsonObject = jsonArray.getJSONObject(i)!!
                    arrayList.add(KNPoiAroundDataGuide(jsonObject))
                    i +=
                            1
                }
            }
            arrayList
        } else {
            null
        }
    }

    val oilPrice: KNPoiAroundDataOilPrice? = run {
        val jsonObj = dic.optJSONObject("oil_price")
        jsonObj?.let { it -> KNPoiAroundDataOilPrice(dic = it) }
    }
    /**
     * Non-numeric entries become 0 through optInt instead of being skipped, so the list keeps the
     * array's length.
     */
    val fullCCodeList: List<Int>? = run {
        val jsonArray = dic.optJSONArray("full_ccode")
        if (jsonArray != null) {
            val size = jsonArray.length()
            val arrayList = ArrayList<Int>(size)
            run {
                var i = 0
                while (i < size) {
                    arrayList.add(jsonArray.optInt(i))
                    i +=
                            1
                }
            }
            arrayList
        } else {
            null
        }
    }
    val cateDisp = dic.optString("cate_disp")
    val symbol = dic.optString("symbol")
    val regCount = dic.optInt("reg_count")
    val addition = dic.optString("addition")
    val imageUrl = dic.optString("image_url")
    val simpleAddr = dic.optString("simple_addr")
    val simpleRnaddr = dic.optString("simple_rn_addr")

    val parkingLot = run {
        val jsonObj = dic.optJSONObject("parking_lot")
        jsonObj?.let { it -> KNPoiAroundDataParkingLot(dic = it) }
    }
    val placeType = run {
        val jsonObj = dic.optJSONObject("place_type")
        jsonObj?.let { it -> KNPoiAroundDataPlaceType(dic = it) }
    }
    /**
     * This is the only var here, so callers may overwrite the parsed distance.
     */
    var distance = dic.optInt("distance")

    /**
     * With a first guide at x 10, y 20 and the place at 5, 6, the KNPOI gets 10, 20. With a null
     * or empty guide list it gets 5, 6 and a null rpFlag. The road-name address is used unless it
     * is empty.
     */
    fun toKNPOI(): KNPOI {
        val guide = guideList?.firstOrNull()
        return KNPOI(
                name,
                guide?.x ?: x,
                guide?.y ?: y,
                (if (rnaddr.isNotEmpty()) rnaddr else addr),
                poiId,
                guide?.rpFlag
        )
    }
}
