/*
 * Declares key, revision and md5, nullable int bounds, and two non-null Realm lists of
 * LteLevelRecord: layers and filterLayers.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.lte.realm.LteLevelRecord
import com.brisavik.knsdk.realmmodel.IntBounds
import io.realm.RealmList

/** The stored fields of FilterLayerSet. */
interface FilterLayerSetRealm {
    var key: Int
    var revision: Int
    var md5: String
    var bounds: IntBounds?
    var layers: RealmList<LteLevelRecord>
    var filterLayers: RealmList<LteLevelRecord>
}
