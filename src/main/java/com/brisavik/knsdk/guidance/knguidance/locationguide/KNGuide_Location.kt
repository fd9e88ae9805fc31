package com.brisavik.knsdk.guidance.knguidance.locationguide

import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

/**
 * isSimulationJump alone is mutable and defaults to false; like every other field, it counts in
 * equals and hashCode.
 */
data class KNGuide_Location(
    val gpsOrigin: KNGPSData, // GPS 위치
    val gpsMatched: KNGPSData, // 맵 매칭 된 위치
    val location: KNLocation?, // 주행 중인 경로에 대한 위치 정보
    val locationForPrimaryRoute: KNLocation?, // 주 경로에 대한 위치 정보
    val locationForSecondaryRoute: KNLocation?, // 부 경로에 대한 위치 정보
    val locationForIndoorRoute: KNLocation?, // 실내 경로에 대한 위치 정보
    var isSimulationJump: Boolean = false,
)
