/*
 * Declares the same fields as FilterLayerSetRealm: key, revision, md5, nullable bounds, and two
 * non-null LteLevelRecord lists, layers and filterLayers.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.lte.realm.LteLevelRecord
import com.brisavik.knsdk.realmmodel.IntBounds
import io.realm.RealmList

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface RouteSummaryRealm {
    var key: Int
    var revision: Int
    var md5: String
    var bounds: IntBounds?
    var layers: RealmList<LteLevelRecord>
    var filterLayers: RealmList<LteLevelRecord>
}
