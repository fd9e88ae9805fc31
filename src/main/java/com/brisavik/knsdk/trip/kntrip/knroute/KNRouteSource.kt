package com.brisavik.knsdk.trip.kntrip.knroute

/**
 * Route 자료 소스 타입
 */
enum class KNRouteSource(val value: Int) {
    /**
     * 네트워크 통신을 이용한 Route 발급
     */
    KNRouteSource_Network(0),

    /**
     * Indoor 엔진에서 Route 생성
     */
    KNRouteSource_Indoor(1)
}
