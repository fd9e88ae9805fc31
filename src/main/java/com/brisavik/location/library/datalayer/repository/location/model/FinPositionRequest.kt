/*
 * Holds the data that Gson serializes to JSON for a position request, one key per @SerializedName:
 * identifiers, device and LTE details, two lists of Gps fixes and satellite data.
 */
package com.brisavik.location.library.datalayer.repository.location.model

import com.google.gson.annotations.SerializedName
import com.brisavik.location.library.api.DeviceInfo
import com.brisavik.location.library.datalayer.datasource.local.model.LteInfo

/**
 * Only deviceInfo and lteInfo start non-null; the other fields default to null, and Gson leaves
 * null fields out of the JSON unless serializeNulls is set.
 */
data class FinPositionRequest(
    @SerializedName("transId")
    var transId: String? = null,
    @SerializedName("userId")
    var userId: String? = null,
    @SerializedName("driveId")
    var driveId: String? = null,
    @SerializedName("routeId")
    var routeId: String? = null,
    @SerializedName("configVersion")
    var configVersion: Long? = null,
    @SerializedName("carConnected")
    var carConnected: Int? = null,
    @SerializedName("deviceInfo")
    var deviceInfo: DeviceInfo = DeviceInfo(),
    @SerializedName("lteInfo")
    var lteInfo: LteInfo = LteInfo(),
    @SerializedName("gpsList")
    var gpsList: List<Gps>? = null,
    @SerializedName("flpList")
    var flpList: List<Gps>? = null,
    @SerializedName("numSat")
    var numSat: Int? = null,
    @SerializedName("satTimestamp")
    var satTimestamp: Long? = null
)
