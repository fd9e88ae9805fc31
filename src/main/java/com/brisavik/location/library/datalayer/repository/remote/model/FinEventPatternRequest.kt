/*
 * Request body for one event tied to a pattern, serialized by Gson under JSON keys identical to
 * the property names. Every field has a non-null default, so Gson writes each key even when unset,
 * as an empty string or zero.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

/**
 * The properties are var, so a caller can build an empty instance and fill it in step by step
 * before serialization.
 */
data class FinEventPatternRequest(
    @SerializedName("transId") var transId: String = "",
    @SerializedName("driveId") var driveId: String = "",
    @SerializedName("userId") var userId: String = "",
    @SerializedName("configVersion") var configVersion: Long = 0,
    @SerializedName("startTime") var startTime: Long = 0L,
    @SerializedName("sdkVersion") var sdkVersion: String = "",
    @SerializedName("appId") var appId: String = "",
    @SerializedName("deviceModel") var deviceModel: String = "",
    @SerializedName("telecomCode") var telecomCode: Int = 0,
    @SerializedName("osType") var osType: String = "",
    @SerializedName("osVersion") var osVersion: String = "",
    @SerializedName("patternId") var patternId: String = "",
    @SerializedName("inOutFlag") var inOutFlag: Int = 0,
    @SerializedName("inOutReason") var inOutReason: Int = 0,
)
