/*
 * Gson-mapped reply to an abnormal-event report, with the same identifying fields as the request
 * plus an optional Config.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Fields missing from the reply keep their defaults, so an absent config stays null and callers
 * must check it.
 */
data class AbnormalDetectReportResponse(
    @SerializedName("transId")
    var transId: String = "",

    @SerializedName("userId")
    var userId: String = "",

    @SerializedName("driveId")
    var driveId: String = "",

    @SerializedName("eventType")
    var eventType: Int = 0,

    @SerializedName("startTime")
    var startTime: Long = 0,

    @SerializedName("config")
    var config: Config? = null
)
