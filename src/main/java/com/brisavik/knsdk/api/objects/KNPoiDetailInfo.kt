/*
 * Builds a read-only place-detail record from a JSON object. It matches the around-search record
 * but uses the detail-side nested classes and reads several text fields through readString. Nested
 * objects and arrays that are absent leave their fields null, and toKNPOI turns the record into a
 * KNPOI.
 */
package com.brisavik.knsdk.api.objects

import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.download2.readString

import org.json.JSONObject

class KNPoiDetailInfo(dic: JSONObject) {
    val poiId = dic.optString("poi_id")
    val name = dic.optString("name")
    val x = dic.optInt("x")
    val y = dic.optInt("y")
    val addr = dic.readString(key = "addr")
    val rnaddr = dic.readString(key = "rn_addr")
    val tel = dic.readString(key = "tel")
    val placeUrl = dic.readString(key = "place_url")
    /**
     * Entries keep the array's order, and toKNPOI reads only the first guide.
     */
    val guideList: List<KNPoiDetailGuide>? = run {
        val jsonArray = dic.optJSONArray("guide_list")
        if (jsonArray != null) {
            val size = jsonArray.length()
            val arrayList = ArrayList<KNPoiDetailGuide>(size)
            for (i in 0 until size) {
                val jsonObject = jsonArray.getJSONObject(i)!!
                arrayList.add(KNPoiDetailGuide(jsonObject))
            }
            arrayList
        } else {
            null
        }
    }
    val oilPrice: KNPoiDetailOilPrice? = run {
        val jsonObj = dic.optJSONObject("oil_price")
        jsonObj?.let { it -> KNPoiDetailOilPrice(dic = it) }
    }
    /**
     * Entries that are not numbers become 0 instead of being dropped.
     */
    val fullCCodeList: List<Int>? = run {
        val jsonArray = dic.optJSONArray("full_ccode")
        if (jsonArray != null) {
            val size = jsonArray.length()
            val arrayList = ArrayList<Int>(size)
            for (i in 0 until size) {
                arrayList.add(jsonArray.optInt(i))
            }
            arrayList
        } else {
            null
        }
    }
    val cateDisp = dic.optString("cate_disp")
    val symbol = dic.readString(key = "symbol")

    val parkingLot = run {
        val jsonObj = dic.optJSONObject("parking_lot")
        if (jsonObj != null) KNPoiDetailParkingLot(dic = jsonObj) else null
    }
    val placeType = run {
        val jsonObj = dic.optJSONObject("place_type")
        if (jsonObj != null) KNPoiDetailPlaceType(dic = jsonObj) else null
    }
    /**
     * Unlike the other fields this is mutable, so the parsed distance can be overwritten.
     */
    var distance = dic.optInt("distance")

    /**
     * Uses the first guide's x, y and rpflag when one exists, and otherwise the place's own x and
     * y with a null rpflag. The road-name address is used unless it is null or empty, in which
     * case addr is passed.
     */
    fun toKNPOI(): KNPOI {
        val guide = guideList?.firstOrNull()
        return KNPOI(
            name,
            guide?.x ?: x,
            guide?.y ?: y,
            (if (!rnaddr.isNullOrEmpty()) rnaddr else addr),
            poiId,
            guide?.rpFlag
        )
    }
}
