/*
 * Holds one parking lot's ID, its total and free space counts, its fee list and its app or web
 * link details, mostly read through the readString and readInt helpers.
 */
package com.brisavik.knsdk.api.objects

import com.brisavik.knsdk.download2.readInt
import com.brisavik.knsdk.download2.readString

import org.json.JSONObject

class KNPoiAroundDataParkingLot(dic: JSONObject) {
    /**
     * 주차장 ID
     */
    val id = dic.readString(key = "parking_lot_id")
    // 총 주차 면수
    val totalSpace = dic.readInt(key = "total_space")
    // 현재 주차 가능 면수
    val availableSpace = dic.readInt(key = "available_space")

    /**
     * Null when charge_list is absent. Otherwise entries keep the array's order, and an element
     * that is not a JSON object throws and fails the whole parse.
     */
    val chargeList: List<KNPoiAroundDataCharge>? = run {
        val jsonArray = dic.optJSONArray("charge_list")
        if (jsonArray != null) {
            val size = jsonArray.length()
            val arrayList = ArrayList<KNPoiAroundDataCharge>(size)
            for (i in 0 until size) {
                val jsonObject = jsonArray.getJSONObject(i)!!
                arrayList.add(KNPoiAroundDataCharge(jsonObject))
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
