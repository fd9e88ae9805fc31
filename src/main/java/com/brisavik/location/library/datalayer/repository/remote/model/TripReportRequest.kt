/*
 * Holds one trip report as a single Gson-mapped data class whose constructor properties are the
 * whole payload: trip and user identifiers, app and device details, trip timing, permission state,
 * and per-trip KPI counters and abnormal-event flags. Each property has a @SerializedName whose
 * key is the same as its name, so the JSON keys stay tied to those strings and not to the Kotlin
 * identifiers. Every property is a var with a default, so a caller can build an empty report, fill
 * it in field by field during the trip, and then hand the finished object to the serializer.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a parameterless JVM
 * constructor that Gson can use when deserializing; any key missing from the JSON then keeps its
 * default. Strings default to empty, counters and times to 0, and flags to false. authBtStatus,
 * authPosDetail and authPhysicalDetail start at -1 instead, so an unassigned value differs from an
 * explicit 0. Being a data class, equals, hashCode, toString and copy cover all of these
 * properties. Because they are mutable, changing any of them after the object goes into a HashSet
 * or becomes a map key changes its hashCode.
 */
data class TripReportRequest(
    @SerializedName("transId")
    var transId : String = "",
    @SerializedName("driveId")
    var driveId : String = "",
    @SerializedName("userId")
    var userId : String = "",
    @SerializedName("configVersion")
    var configVersion : Long = 0,
    @SerializedName("startTime")
    var startTime: Long = 0,

    /*
    * common
    * */
    @SerializedName("sdkVersion")
    var sdkVersion: String = "",           // SDK 버전
    @SerializedName("appId")
    var appId: String = "",                // 앱 ID
    @SerializedName("deviceModel")
    var deviceModel: String = "",          // 기기 모델명
    @SerializedName("telecomCode")
    var telecomCode: Int = 0,              // 통신사 정보
    @SerializedName("osType")
    var osType: String = "",               // OS 유형
    @SerializedName("osVersion")
    var osVersion: String = "",            // OS 버전


    /*
    * trip info
    * */
    @SerializedName("tripStartTime")
    var tripStartTime: Long = 0,           // 트립 시작 시간
    @SerializedName("tripEndTime")
    var tripEndTime: Long = 0,              // 트립 종료 시간
    @SerializedName("tripBackgroundTime")
    var tripBackgroundTime: Long = 0,         // 백그라운드에서 트립 시간
    @SerializedName("tripAbnormalEnd")
    var tripAbnormalEnd: Boolean = false,        // 종료되었을때 abnormal한 종료인지 여부

    @SerializedName("tripUploadDataSize")
    var tripUploadDataSize: Int = 0,       // 트립 중 업로드 데이터 총 크기
    @SerializedName("tripDownloadDataSize")
    var tripDownloadDataSize: Int = 0,     // 트립 중 다운로드 데이터 총 크기
    @SerializedName("authPos")
    var authPos: Boolean = false,          // 트립 중 위치 권한
    @SerializedName("authPhysical")
    var authPhysical: Boolean = false,     // 트립 중 활동 권한
    @SerializedName("authBtStatus")
    var authBtStatus: Int = -1,         // BT 권한

    /*
    * kpi
    * */
    @SerializedName("countLocValid")
    var countLocValid: Int = 0,        // 보정전 유효한 값 개수
    @SerializedName("countLocInvalid")
    var countLocInvalid: Int = 0,      // 보정전 무효한 값 개수
    @SerializedName("countFlp")
    var countFlp: Int = 0,             // FLP 값 개수
    @SerializedName("countGps")
    var countGps: Int = 0,             // GPS 값 개수
    @SerializedName("countIndoor")
    var countIndoor: Int = 0,          // 실내 예측값 개수
    @SerializedName("countFin")
    var countFin: Int = 0,             // 보정후 개수

    @SerializedName("abnoGpsTime")
    var abnoGpsTime: Boolean = false,      // GPS 연결 시간 장기 이상 !
    @SerializedName("abnoGpsValue")
    var abnoGpsValue: Boolean = false,     // GPS 시그널 이상값 !
    @SerializedName("abnoForegroundUpdate")
    var abnoForegroundUpdate: Boolean = false,  // 포어그라운드 미업데이트 !
    @SerializedName("abnoNetworkFailure")
    var abnoNetworkFailure: Int = 0,      // 네트워크 횟수 장기 이상 !
    @SerializedName("abnoSensor")
    var abnoSensor: Boolean = false,       // 센서 이상 !

    //indoor
    @SerializedName("indoTimeToFirstCallback")
    var indoTimeToFirstCallback: Long = 0,    // 실내 진입 후 첫 실내 측위 시간
    @SerializedName("indoInoutTransitionCount")
    var indoInoutTransitionCount: Int = 0,     // 실내외 전환 횟수
    @SerializedName("indoDeltOver1Sec")
    var indoDeltOver1Sec: Int = 0,            // GPS_TIME 갱신 시간 1초 이상 발생 횟수
    @SerializedName("indoPosModeChangeCount")
    var indoPosModeChangeCount: Int = 0,      // 위치 모드(Indoor 등) 변경 횟수
    @SerializedName("indoDataInvalid10Sec")
    var indoDataInvalid10Sec: Int = 0,        // 데이터 연결 끊김(10초 이상) 발생 횟수


    //jump
    @SerializedName("finJumpCount")
    var finJumpCount: Int = 0,             // jump 횟수 !

    //finish
    @SerializedName("finRouteChange")
    var finRouteChange: Int = 0,             // fin 라우트 체인지
    @SerializedName("finOutOfService")
    var finOutOfService: Int = 0,            // 아웃오브 서비스

    //no result
    @SerializedName("finNoResCount")
    var finNoResCount: Int = 0,              // no 응답을 받은 횟수

    //abnormal result
    @SerializedName("finAbnormalRes")
    var finAbnormalRes: Boolean = false,           // abnormal 응답을 받은 여부 !

    //over estimated
    @SerializedName("countOverEstimatedTime")
    var countOverEstimatedTime: Int = 0,     // est time 오버한 횟수 !

    //gps restart
    @SerializedName("countGpsRestart")
    var countGpsRestart: Int = 0,    // gps stop => start 한 횟수

    //gps open before config receive
    @SerializedName("countGpsBeforeConfig")
    var countGpsBeforeConfig: Int = 0,    // config 수신 전 gps 값 개수

    //gps first val
    @SerializedName("gpsTimeToFirstCallback")
    var gpsTimeToFirstCallback: Long = 0,     // Time to first gps callback

    @SerializedName("authPosDetail")
    var authPosDetail: Int = -1,    // 위치 권한 상세

    @SerializedName("authPhysicalDetail")
    var authPhysicalDetail: Int = -1,    // 활동 권한 상세

    @SerializedName("countInitFailure")
    var countInitFailure: Int = 0, // 초기화 실패 횟수
)
