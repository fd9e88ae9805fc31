package com.brisavik.knsdk.map.knmaploader.parking.settings.deliver

//maploader 전달용 parking lot meta data
data class KNParkingLotMetaData(
    var name: String?,
    var parkingLotId:Int,   //주차장 id
)
