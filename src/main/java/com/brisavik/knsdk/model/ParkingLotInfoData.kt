/*
 * floorInfos and boundaryPoints are non-null Realm lists, so an implementation keeps them empty
 * rather than null.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.mapdata.FloorInfo
import com.brisavik.knsdk.realmmodel.FloatPair
import io.realm.RealmList

/**
 * Parking lot fields: id, name, floors and boundary points.
 */
interface ParkingLotInfoData {
    var lotId: Int
    var name: String
    var floorInfos: RealmList<FloorInfo>
    var boundaryPoints: RealmList<FloatPair>
}
