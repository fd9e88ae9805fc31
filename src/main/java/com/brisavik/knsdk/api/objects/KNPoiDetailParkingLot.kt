/*
 * Holds a parking lot's ID, its total and free spaces (0 when missing, via optInt), its fee
 * entries, and link details read through readString.
 */
package com.brisavik.knsdk.api.objects

import com.brisavik.knsdk.download2.readString

import org.json.JSONObject

class KNPoiDetailParkingLot(dic: JSONObject) {
    /**
     * 주차장 ID
     */
    val id = dic.readString(key = "parking_lot_id")
    // 총 주차 면수
    val totalSpace = dic.optInt("total_space")
    // 현재 주차 가능 면수
    val availableSpace = dic.optInt("available_space")

    /**
     * Null when charge_list is missing. Otherwise there is one KNPoiDetailCharge per element in
     * array order, and a non-object element throws.
     */
    val chargeList: List<KNPoiDetailCharge>? = run {
        val jsonArray = dic.optJSONArray("charge_list")
        if (jsonArray != null) {
            val size = jsonArray.length()
            val arrayList = ArrayList<KNPoiDetailCharge>(size)
            for (i in 0 until size) {
                val jsonObject = jsonArray.getJSONObject(i)!!
                arrayList.add(KNPoiDetailCharge(jsonObject))
            }
            arrayList
        } else {
            null
        }
    }

    val launchScheme = dic.readString(key = "launch_scheme")
    val linkUrl = dic.readString(key = "link_url")
    val title = dic.readString(key = "title")
    val packageName = dic.readString(key = "package_name")
}
