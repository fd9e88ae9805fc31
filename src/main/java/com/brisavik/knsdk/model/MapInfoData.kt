/*
 * Declares the same id, revision, md5, coverage and LevelInfo list as LevelInfosProvider, plus a
 * Float mapScale.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.mapdata.LevelInfo
import com.brisavik.knsdk.realmmodel.IntBounds
import io.realm.RealmList

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface MapInfoData {
    var mapId: Int
    var revision: Int
    var md5: String
    var mapCoverage: IntBounds
    var mapScale: Float
    var levelInfos: RealmList<LevelInfo>
}
