package com.brisavik.knsdk.map

import com.brisavik.knsdk.common.util.FloatPoint

/**
 * Pairs one parking slot's coordinate with its slot type as an immutable value.
 */
data class KNMapParkingLotArea(
    /*
     * 필드설명: 좌표
     */
    val coordinate: FloatPoint,

    /*
     * 필드설명: 슬롯 타입
     */
    val parkingLotAreaType: KNParkingLotAreaType
)
