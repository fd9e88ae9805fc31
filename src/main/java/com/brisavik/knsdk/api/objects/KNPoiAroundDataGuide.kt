/*
 * Holds one guide point with its name, integer x and y, and rpflag string; missing keys give an
 * empty string or 0.
 */
package com.brisavik.knsdk.api.objects

import org.json.JSONObject

class KNPoiAroundDataGuide(dic: JSONObject) {
    val name = dic.optString("name")
    val x = dic.optInt("x")
    val y = dic.optInt("y")
    val rpFlag = dic.optString("rpflag")
}
