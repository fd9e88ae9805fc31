/*
 * Response model read by Gson, with the same transId, userId, driveId, eventType and startTime
 * keys as MotionActivityReportRequest, plus an optional config.
 */
package com.brisavik.location.library.datalayer.repository.feature.model

import com.google.gson.annotations.SerializedName
import com.brisavik.location.library.datalayer.repository.remote.model.Config

/**
 * config defaults to null, so callers must handle a reply without a config key.
 */
data class MotionActivityReportResponse(
    @SerializedName("transId")
    var transId: String = "",
    @SerializedName("userId")
    var userId: String = "",
    @SerializedName("driveId")
    var driveId: String = "",
    @SerializedName("eventType")
    var eventType: Int = 0,
    @SerializedName("startTime")
    var startTime: Long = 0L,
    @SerializedName("config")
    var config: Config? = null
)
