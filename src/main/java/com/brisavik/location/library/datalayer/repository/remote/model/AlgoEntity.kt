/*
 * Mutable record of one algorithm result sent to the server, mixing step values, a location fix,
 * indoor and parking context, and labelling strings. Each field is a Gson-keyed var with a
 * default, so a newly built instance is already complete and callers set only what they know. As a
 * plain class rather than a data class, it compares by identity, not by field values.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

/**
 *  알고리즘 처리 결과 entity 로 서버에 전송하는 부분
 * **/
class AlgoEntity {

    // 걸음 보폭
    @SerializedName("velocity")
    var velocity: Double = 0.0

    // 걸음 빈도
    @SerializedName("phase")
    var phase: Double = 0.0

    /**
     * calculatedTime is a Double, unlike the Long time fields below, so it may carry a fraction.
     */
    @SerializedName("calculatedTime")
    var calculatedTime: Double = 0.0

    // 실내 외 구분
    @SerializedName("isIndoor")
    var isIndoor: Boolean = false

    /**
     * msTime, gpsTime and nsTimestamp default to 0, so an unset time is sent as 0 rather than left
     * out.
     */
    @SerializedName("msTime")
    var msTime: Long = 0

    @SerializedName("gpsTime")
    var gpsTime: Long = 0

    @SerializedName("nsTimestamp")
    var nsTimestamp: Long = 0

    /**
     * With the 0.0 defaults, an unfilled entity reports latitude 0 and longitude 0, which looks
     * like a real point.
     */
    @SerializedName("latitude")
    var latitude: Double = 0.0

    @SerializedName("longitude")
    var longitude: Double = 0.0

    @SerializedName("accuracy")
    var accuracy: Double = 0.0

    @SerializedName("speed")
    var speed: Double = 0.0

    @SerializedName("altitude")
    var altitude: Double = 0.0

    @SerializedName("bearing")
    var bearing: Double = 0.0

    @SerializedName("speedAccuracy")
    var speedAccuracy: Double = 0.0

    @SerializedName("verticalAccuracy")
    var verticalAccuracy: Double = 0.0

    @SerializedName("bearingAccuracy")
    var bearingAccuracy: Double = 0.0


    // 가장 위치가 업데이트 된 시간
    @SerializedName("latestMeasuredTime")
    var latestMeasuredTime: Long = 0

    // 실시간으로 위치 추정에 사용되는 시간 차이
    @SerializedName("estimatedTimeLag")
    var estimatedTimeLag: Double = 0.0

    // 주차타워 id
    @SerializedName("parkingLotId")
    var parkingLotId: Int = 0

    // 인식률
    @SerializedName("scc")
    var scc: Double = 0.0

    // 상대적 인식률
    @SerializedName("scr")
    var scr: Double = 0.0

    @SerializedName("x")
    var x: Double = 0.0

    @SerializedName("y")
    var y: Double = 0.0

    @SerializedName("absoluteHeading")
    var absoluteHeading: Double = 0.0

    @SerializedName("reqId")
    var reqId: String = ""

    // 출처
    @SerializedName("provider")
    var provider: String = ""

    /**
     * isValid is the only flag that defaults to true, so a new entity counts as valid until it is
     * set otherwise.
     */
    @SerializedName("isValid")
    var isValid: Boolean = true

    @SerializedName("filter")
    var filter: String = ""

    @SerializedName("floorDisplayName")
    var floorDisplayName: String = ""

    @SerializedName("sourceCode")
    var sourceCode: String = ""

    @SerializedName("inOutStatus")
    var inOutStatus: String = ""

    @SerializedName("parkingZone")
    var parkingZone: String = ""

    @SerializedName("mode")
    var mode: String = ""
}
