/*
 * Builds a POI place-type detail from a JSON object. Scalar fields are read once at construction.
 * The init block copies the two arrays into lists, and each list stays null when its key is absent
 * or not an array.
 */
package com.brisavik.knsdk.api.objects

import com.brisavik.knsdk.download2.readBoolean
import com.brisavik.knsdk.download2.readString
import org.json.JSONObject

class KNPoiDetailPlaceType constructor(dic: JSONObject) {

    val openHour: String? = dic.readString("open_hour")

    val lastOrder: String? = dic.readString("last_order")

    val breakTime: String? = dic.readString("break_time")

    val isBreakTime: Boolean? = dic.readBoolean("is_break_time")

    val holiday: String? = dic.readString("holiday")

    val isHoliday: Boolean? = dic.readBoolean("is_holiday")

    /**
     * A missing key yields false, so unlike the nullable flags above this one is never null.
     */
    val isFastCharger: Boolean = dic.optBoolean("is_fast_charger", false)

    val chargerConnector: List<KNPoiDetailChargerConnector>?

    val connectorList: List<String>?

    init {
        var target = dic.optJSONArray("charger_connector")
        this.chargerConnector = target?.let { jsonArray ->
            val length = jsonArray.length()
            val arrayList = ArrayList<KNPoiDetailChargerConnector>(length)

            for (i in 0 until length) {
                // getJSONObject throws if an entry is not an object, which aborts the whole
                // construction.
                val dic = jsonArray.getJSONObject(i)
                arrayList.add(KNPoiDetailChargerConnector(dic))
            }
            arrayList
        }
        target = dic.optJSONArray("connector_list")
        this.connectorList = target?.let { jsonArray ->
            val length = jsonArray.length()
            val arrayList = ArrayList<String>(length)

            for (i in 0 until length) {
                // optString turns each entry into text instead of failing on entries that are not
                // strings.
                arrayList.add(jsonArray.optString(i))
            }
            arrayList
        }
    }
}
