/*
 * Request body sent as JSON, with each property tied to a fixed key through Gson's SerializedName,
 * so renaming a property leaves the wire format unchanged.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName
import com.brisavik.location.library.api.DeviceInfo

/**
 * Every property is mutable and has a default, so callers can build an empty request and fill it
 * in afterwards; only deviceInfo starts non-null, as a new DeviceInfo.
 */
data class IndoorRegionRequest(
    @SerializedName("transId")
    var transId: String? = null,

    @SerializedName("userId")
    var userId: String? = null,

    @SerializedName("driveId")
    var driveId: String? = null,

    @SerializedName("configVersion")
    var configVersion: Long? = null,

    @SerializedName("carConnected")
    var carConnected: Int? = null,

    @SerializedName("deviceInfo")
    var deviceInfo: DeviceInfo = DeviceInfo(),
)
