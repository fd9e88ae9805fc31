/*
 * Describes a report reply with transaction, user and drive ids, a startTime and a nested Config
 * that stays null when the JSON has no config key.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class ReportResponse(
    @SerializedName("transId")
    var transId: String = "",
    @SerializedName("userId")
    var userId: String = "",
    @SerializedName("driveId")
    var driveId: String = "",
    @SerializedName("startTime")
    var startTime: Long = 0L,
    @SerializedName("config")
    var config: Config? = null)
