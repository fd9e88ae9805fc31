/*
 * Holds one parking fee entry, its kind and its amount, read through the readString and readInt
 * helpers.
 */
package com.brisavik.knsdk.api.objects

import com.brisavik.knsdk.download2.readInt
import com.brisavik.knsdk.download2.readString

import org.json.JSONObject

class KNPoiAroundDataCharge(dic: JSONObject) {
    // 요금 종류
    val name = dic.readString(key = "name")

    // 요금
    val value = dic.readInt(key = "value")
}
