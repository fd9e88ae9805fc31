/*
 * Request body serialized with Gson, carrying transaction, user and drive IDs, an event type with
 * its confidence, a start time, device info and a location. Each property's JSON key comes from
 * its @SerializedName, so renaming a property leaves the wire format unchanged.
 */
package com.brisavik.location.library.datalayer.repository.feature.model

import com.google.gson.annotations.SerializedName
import com.brisavik.location.library.api.DeviceInfo
import com.brisavik.location.library.datalayer.repository.remote.model.Loc

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor; configVersion
 * alone is nullable and stays null unless set.
 */
data class MotionActivityReportRequest(
    @SerializedName("transId")
    var transId: String = "",
    @SerializedName("userId")
    var userId: String = "",
    @SerializedName("driveId")
    var driveId: String = "",
    @SerializedName("eventType")
    var eventType: Int = 0,
    @SerializedName("eventConfidence")
    var eventConfidence: Int = 0,
    @SerializedName("startTime")
    var startTime: Long = 0L,
    @SerializedName("configVersion")
    var configVersion: Long? = null,
    @SerializedName("deviceInfo")
    var deviceInfo: DeviceInfo = DeviceInfo(),
    @SerializedName("location")
    var location: Loc = Loc()
)
