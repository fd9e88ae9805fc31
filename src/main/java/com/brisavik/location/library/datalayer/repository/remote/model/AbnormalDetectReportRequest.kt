/*
 * Gson request body for an abnormal-event report, carrying the event, its timing, device, reason
 * and location.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName
import com.brisavik.location.library.api.DeviceInfo

/**
 * Every parameter has a default, so Kotlin also generates a no-arg constructor; only configVersion
 * may be null, and Gson by default leaves a null field out of the JSON.
 */
data class AbnormalDetectReportRequest(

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

    // 제네럴 config 버전
    @SerializedName("configVersion")
    var configVersion: Long? = null,

    // 디바이스 정보
    @SerializedName("deviceInfo")
    var deviceInfo: DeviceInfo = DeviceInfo(),

    // 이상 상황 관련 추가정보
    @SerializedName("reason")
    var reason: String = "",

    // 발생 위치 정보
    @SerializedName("location")
    var location: Loc = Loc()
)
