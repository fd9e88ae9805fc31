/*
 * Converts UTF-8 bytes to org.json objects or arrays, returning null on malformed JSON, and
 * serializes a JSONObject back to UTF-8 bytes.
 */
package com.brisavik.knsdk.codec

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Only JSONException is caught, so bytes holding a top-level array also give null here.
 */
fun ByteArray.bytesToJSONObject(): JSONObject? = try {
    JSONObject(this.toString(Charsets.UTF_8))
} catch (e: JSONException) {
    null
}

fun ByteArray.bytesToJSONArray(): JSONArray? = try {
    JSONArray(this.toString(Charsets.UTF_8))
} catch (e: JSONException) {
    null
}

fun JSONObject.jsonToBytes() = this.toString().toByteArray(charset("UTF-8"))

object JsonUtils2 {
    fun bytesToJSONObject(aData: ByteArray) = aData.bytesToJSONObject()
    fun bytesToJSONArray(aData: ByteArray) = aData.bytesToJSONArray()
    fun jsonToBytes(aJson: JSONObject) = aJson.jsonToBytes()
}
