/*
 * Declares a building's stored record: its id and revision, the md5 string, parking lots, logical
 * levels as IndexedPair items, the floor count and area type descriptions.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.mapdata.AreaTypeDesc
import com.brisavik.knsdk.mapdata.ParkingLotInfo
import com.brisavik.knsdk.realmmodel.IndexedPair
import io.realm.RealmList

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface BuildingInfoData {
    var buildingId: Int
    var revision: Int
    var md5: String
    var parkingLotInfos: RealmList<ParkingLotInfo>
    var logicalLevels: RealmList<IndexedPair>
    var totalFloors: Int
    var areaTypeDescs: RealmList<AreaTypeDesc>
}
