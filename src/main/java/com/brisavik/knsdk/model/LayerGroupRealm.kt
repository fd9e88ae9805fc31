/*
 * Declares key, revision and md5, nullable int bounds and a non-null Realm list of LteCellGroup
 * layers.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.lte.realm.LteCellGroup
import com.brisavik.knsdk.realmmodel.IntBounds
import io.realm.RealmList

/** The stored fields of LayerGroup. */
interface LayerGroupRealm {
    var key: Int
    var revision: Int
    var md5: String
    var bounds: IntBounds?
    var layers: RealmList<LteCellGroup>
}
