/*
 * Gson request body for a region lookup. The scalar fields default to null, and Gson's default
 * settings omit null fields, so unset ones are left out of the JSON. deviceInfo always starts as a
 * new DeviceInfo.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName
import com.brisavik.location.library.api.DeviceInfo

data class FinRegionRequest(
    @SerializedName("transId") var transId: String? = null,
    @SerializedName("userId") var userId: String? = null,
    @SerializedName("driveId") var driveId: String? = null,
    @SerializedName("routeId") var routeId: String? = null,
    @SerializedName("configVersion") var configVersion: Long? = null,
    @SerializedName("carConnected") var carConnected: Int? = null,
    @SerializedName("deviceInfo") var deviceInfo: DeviceInfo = DeviceInfo(),
)
