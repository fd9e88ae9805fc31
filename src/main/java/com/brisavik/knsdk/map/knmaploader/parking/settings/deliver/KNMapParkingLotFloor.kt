/*
 * Holds one parking-lot floor: its underground flag, its name and its named areas, plus internal
 * indexes.
 */
package com.brisavik.knsdk.map.knmaploader.parking.settings.deliver

import com.brisavik.knsdk.map.KNMapParkingLotArea

//주차장 층
data class KNMapParkingLotFloor(
    var isUnderGround: Boolean, //지상/지하 체크
    var floorName: String,    //층 이름
    var areas:HashMap<String, KNMapParkingLotArea>
){
    internal var floorIdx: Float = 0F
    internal var refIdx: Int = 0
}
