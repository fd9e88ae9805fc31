/*
 * Holds the JSON body of a rapid-change report for one drive, which Gson maps through the
 * @SerializedName keys. It carries the transId and driveId identifiers, the event type and its
 * start time, the device info, and an optional config version along with optional lists of
 * locations and features.
 */
package com.brisavik.location.library.datalayer.repository.feature.model

import com.google.gson.annotations.SerializedName
import com.brisavik.location.library.api.DeviceInfo
import com.brisavik.location.library.datalayer.repository.remote.model.Loc

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson can use.
 * Fields missing from the JSON keep their defaults: empty string, zero, a fresh DeviceInfo, or
 * null.
 */
data class RapidChangeReportRequestV3(
    @SerializedName(value = "transId")
    var transId: String = "",

    @SerializedName(value = "driveId")
    var driveId: String = "",

    @SerializedName(value = "eventType")
    var eventType: Int = 0,

    @SerializedName(value = "startTime")
    var startTime: Long = 0,

    @SerializedName(value = "configVersion")
    var configVersion: Long? = null,

    @SerializedName(value = "deviceInfo")
    var deviceInfo: DeviceInfo = DeviceInfo(),

    @SerializedName(value = "locations")
    var locations: List<Loc>? = null,

    @SerializedName(value = "features")
    var features: List<Feature>? = null
)
