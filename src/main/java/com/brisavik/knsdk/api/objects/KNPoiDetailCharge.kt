/*
 * Holds one fee entry with its name and integer value, read by plain optString and optInt.
 */
package com.brisavik.knsdk.api.objects

import org.json.JSONObject

class KNPoiDetailCharge(dic: JSONObject) {
    val name = dic.optString("name")
    val value = dic.optInt("value")
}
