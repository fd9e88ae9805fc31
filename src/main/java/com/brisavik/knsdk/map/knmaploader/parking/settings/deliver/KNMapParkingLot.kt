package com.brisavik.knsdk.map.knmaploader.parking.settings.deliver

import com.brisavik.knsdk.camera2.MeshOverlapChecker
import com.brisavik.knsdk.common.util.FloatPoint

//주차장 데이터
data class KNMapParkingLot (
    var name: String?,
    var parkingLotId:Int,   //주차장 id
    var parkingLotBound:List<FloatPoint>,
    val floors:List<KNMapParkingLotFloor>,
){

    //좌표가 주차장 영역 안에 있는지 체크
    fun isInParkingLot(point:FloatPoint):Boolean = knMeshLodManager.intersects(listOf(point), parkingLotBound)

    //주차장 LOD
    val knMeshLodManager: MeshOverlapChecker = MeshOverlapChecker

}
