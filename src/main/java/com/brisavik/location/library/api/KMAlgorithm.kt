package com.brisavik.location.library.api

/**
 *  Algorithm 클래스에는 파라미터로 FILTER 클래스를 필수로 갖는다.
 */
data class KMAlgorithm(
    val filter: KMFilter = KMFilter.VEHICLE,
    val updateInterval: Long = 500,
)
