package com.brisavik.knsdk.download2

import org.json.JSONObject

internal fun JSONObject.readBoolean(name: String): Boolean? = if (isNull(name)) null else optBoolean(name)
internal fun JSONObject.readInt(name: String): Int? = if (isNull(name)) null else optInt(name)
internal fun JSONObject.readString(name: String): String? = if (isNull(name)) null else optString(name)
