/*
 * Has the same fields as the around-search guide: name, integer x and y, and rpflag.
 */
package com.brisavik.knsdk.api.objects

import org.json.JSONObject

class KNPoiDetailGuide(dic: JSONObject) {
    val name = dic.optString("name")
    val x = dic.optInt("x")
    val y = dic.optInt("y")
    val rpFlag = dic.optString("rpflag")
}
