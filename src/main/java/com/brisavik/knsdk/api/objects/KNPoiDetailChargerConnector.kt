/*
 * Holds one charger connector: its id through optString, and its type and status through the
 * readString helper.
 */
package com.brisavik.knsdk.api.objects

import com.brisavik.knsdk.download2.readString

import org.json.JSONObject

class KNPoiDetailChargerConnector(dic: JSONObject) {
    val id = dic.optString("id")
    val type = dic.readString(key = "type")
    val status = dic.readString(key = "status")
}
