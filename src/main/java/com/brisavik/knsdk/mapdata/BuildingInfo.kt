/*
 * Persists one building's record as a top-level Realm object keyed by buildingId. It holds the
 * revision, md5 and total floor count, plus lists of embedded parking lots, area type descriptions
 * and IndexedPair logical levels. Embedded children are stored inside this object, so deleting it
 * removes them too.
 */
package com.brisavik.knsdk.mapdata

import com.brisavik.knsdk.model.BuildingInfoData
import com.brisavik.knsdk.realmmodel.IndexedPair

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import io.realm.annotations.RealmClass

@RealmClass
open class BuildingInfo : RealmModel, BuildingInfoData {
    /**
     * Stored under the column name "id". The value must be unique across BuildingInfo rows and
     * cannot be changed once Realm manages the object.
     */
    @PrimaryKey
    @RealmField("id")
    override var buildingId: Int = -1
    override var revision: Int = -1
    override var md5: String = ""
    override var parkingLotInfos = RealmList<ParkingLotInfo>()
    override var logicalLevels = RealmList<IndexedPair>()
    override var totalFloors: Int = 0
    override var areaTypeDescs = RealmList<AreaTypeDesc>()

    constructor(buildingId: Int, revision: Int, md5: String, parkingLotInfos: RealmList<ParkingLotInfo>, logicalLevels: RealmList<IndexedPair>, totalFloors: Int, areaTypeDescs: RealmList<AreaTypeDesc>) {
        this.buildingId = buildingId
        this.revision = revision
        this.md5 = md5
        this.parkingLotInfos = parkingLotInfos
        this.logicalLevels = logicalLevels
        this.totalFloors = totalFloors
        this.areaTypeDescs = areaTypeDescs
    }

    // Builds an instance with default values; the argument is ignored.
    constructor(@Suppress("UNUSED_PARAMETER") flags: Int) : this(-1, -1, "", RealmList(), RealmList(), 0, RealmList())

    @Suppress("unused", "UNUSED")
    constructor() : this(0)
}
