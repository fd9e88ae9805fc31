/*
 * Holds the JSON reply to a rapid-change report. It echoes the request's transId, driveId,
 * eventType and startTime and may add a Config.
 */
package com.brisavik.location.library.datalayer.repository.feature.model

import com.google.gson.annotations.SerializedName
import com.brisavik.location.library.datalayer.repository.remote.model.Config

/**
 * config stays null when the reply has no "config" key, so callers must check it before use.
 */
data class RapidChangeReportResponseV3(
    @SerializedName(value = "transId")
    var transId: String = "",

    @SerializedName(value = "driveId")
    var driveId: String = "",

    @SerializedName(value = "eventType")
    var eventType: Int = 0,

    @SerializedName(value = "startTime")
    var startTime: Long = 0,

    @SerializedName(value = "config")
    var config: Config? = null
)
