/*
 * Callbacks that show one parking lot floor by lot id and floor name, or the floor of the current
 * location.
 */
package com.brisavik.knsdk.ui.component

/** UI/Component - 주차장 층 선택 Delegate */
interface KNComponentParkingLotFloorViewDelegate {
    fun moveToParkingLotFloor(aParkingLotId: Int, aFloorName: String)
    fun moveToCurLocationFloor()
}
