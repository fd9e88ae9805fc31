/*
 * Holds a place's opening-time details, today's break and holiday flags, and its electric charger
 * data; the flags default to false when absent.
 */
package com.brisavik.knsdk.api.objects

import com.brisavik.knsdk.download2.readString

import org.json.JSONObject

class KNPoiAroundDataPlaceType(dic: JSONObject) {
    // 브레이크 타임
    val breakTime = dic.readString(key = "break_time")
    // 휴무일
    val holiday = dic.readString(key = "holiday")
    // 현재 시간이 브레이크 타임 유무
    val isBreakTime = dic.optBoolean("is_break_time", false)
    // 오늘이 휴무일 유무
    val isHoliday = dic.optBoolean("is_holiday", false)
    // 주문 마감시간
    val lastOrder = dic.readString(key = "last_order")
    // 영업 시간
    val openHour = dic.readString(key = "open_hour")
    // 충전기 커넥터 목록
    val chargerConnector: List<KNPoiDetailChargerConnector>? = run {
        // Each connector object is parsed by KNPoiDetailChargerConnector, so a non-object element
        // throws and aborts construction. A missing key leaves the list null, not empty.
        val jsonArray = dic.optJSONArray("charger_connector")
        if (jsonArray != null) {
            val size = jsonArray.length()
            val arrayList = ArrayList<KNPoiDetailChargerConnector>(size)
            for (i in 0 until size) {
                val jsonObject = jsonArray.getJSONObject(i)!!
                arrayList.add(KNPoiDetailChargerConnector(jsonObject))
            }
            arrayList
        } else {
            null
        }
    }
    // 커넥터 목록
    val connectorList: List<String>? = run {
        // Non-string entries are converted to their string form by optString, so every element of
        // the array appears in the list.
        val jsonArray = dic.optJSONArray("connector_list")
        if (jsonArray != null) {
            val size = jsonArray.length()
            val arrayList = ArrayList<String>(size)
            for (i in 0 until size) {
                arrayList.add(jsonArray.optString(i))
            }
            arrayList
        } else {
            null
        }
    }
    // 급속충전기 여부
    val isFastCharger = dic.optBoolean("is_fast_charger", false)
}
