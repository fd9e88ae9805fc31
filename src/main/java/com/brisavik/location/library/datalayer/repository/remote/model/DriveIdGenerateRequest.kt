/*
 * Ids and device details sent to obtain a driveId. transId and userId default to null, and
 * deviceInfo defaults to a new DeviceInfo.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName
import com.brisavik.location.library.api.DeviceInfo

data class DriveIdGenerateRequest(
    @SerializedName("transId")
    var transId: String? = null,
    @SerializedName("userId")
    var userId: String? = null,
    @SerializedName("deviceInfo")
    var deviceInfo: DeviceInfo = DeviceInfo(),
)
