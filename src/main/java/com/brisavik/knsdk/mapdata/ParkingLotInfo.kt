/*
 * Describes one parking lot as a Realm embedded object held in BuildingInfo.parkingLotInfos,
 * carrying its id, name, per-floor FloorInfo entries and an ordered list of FloatPair boundary
 * points. Because it nests its own embedded FloorInfo list, the whole tree is stored and deleted
 * together with its parent.
 */
package com.brisavik.knsdk.mapdata

import com.brisavik.knsdk.model.ParkingLotInfoData
import com.brisavik.knsdk.realmmodel.FloatPair

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class ParkingLotInfo : RealmModel, ParkingLotInfoData {
    override var lotId: Int = -1
    override var name: String = ""
    override var floorInfos = RealmList<FloorInfo>()
    override var boundaryPoints = RealmList<FloatPair>()

    constructor(lotId: Int, name: String, floorInfos: RealmList<FloorInfo>, boundaryPoints: RealmList<FloatPair>) {
        this.lotId = lotId
        this.name = name
        this.floorInfos = floorInfos
        this.boundaryPoints = boundaryPoints
    }

    // Builds an instance with default values; the argument is ignored.
    constructor(@Suppress("UNUSED_PARAMETER") flags: Int) : this(-1, "", RealmList(), RealmList())

    @Suppress("unused", "UNUSED")
    constructor() : this(0)
}
