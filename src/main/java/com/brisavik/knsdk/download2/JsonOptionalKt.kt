/*
 * A missing or JSON-null key gives null; any other value is coerced by the opt* call, so
 * non-numeric text reads as 0.
 */
package com.brisavik.knsdk.download2

import org.json.JSONObject

internal fun JSONObject.readBoolean(key: String): Boolean? = if (isNull(key)) null else optBoolean(key)
internal fun JSONObject.readInt(key: String): Int? = if (isNull(key)) null else optInt(key)
internal fun JSONObject.readString(key: String): String? = if (isNull(key)) null else optString(key)
