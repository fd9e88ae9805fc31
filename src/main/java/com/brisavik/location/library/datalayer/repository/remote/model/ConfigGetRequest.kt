/*
 * Carries the ids and device details sent when asking for a config. transId, userId and driveId
 * stay null unless set, and deviceInfo starts as a new DeviceInfo.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName
import com.brisavik.location.library.api.DeviceInfo

data class ConfigGetRequest(
    @SerializedName("transId")
    var transId: String? = null,
    @SerializedName("userId")
    var userId: String? = null,
    @SerializedName("driveId")
    var driveId: String? = null,
    @SerializedName("deviceInfo")
    var deviceInfo: DeviceInfo = DeviceInfo()
)
