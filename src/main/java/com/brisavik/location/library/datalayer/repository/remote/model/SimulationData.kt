/*
 * Bundles five recorded entity lists read from JSON under fixed keys; each list starts empty.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

/**
 @Description: 시뮬레이션 데이터 클래스입니다.
 **/
class SimulationData {

    @SerializedName("gpsEntityList")
    val gpsEntityList: List<GPSEntity> = listOf()

    @SerializedName("flpEntityList")
    val flpEntityList: List<GPSEntity> = listOf()

    /**
     * The property name differs from its JSON key, so code reads lteList while the payload uses
     * lteEntityList.
     */
    @SerializedName("lteEntityList")
    val lteList: List<LteEntity> = listOf()

    @SerializedName("algorithmEntityList")
    val algoList: List<AlgoEntity> = listOf()

    @SerializedName("gnssEntityList")
    val gnssEntityList: List<GNSSEntity> = listOf()
}
