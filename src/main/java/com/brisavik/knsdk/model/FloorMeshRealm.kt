/*
 * Declares an indexed, versioned floor mesh: a list of LteCellSet geometry layers, two lists of
 * LteIndexedSet text layers and nullable int bounds.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.lte.realm.LteCellSet
import com.brisavik.knsdk.lte.realm.LteIndexedSet
import com.brisavik.knsdk.realmmodel.IntBounds
import io.realm.RealmList

/** The stored fields of FloorMesh. */
interface FloorMeshRealm {
    var index: Int
    var version: Int
    var geometryLayers: RealmList<LteCellSet>
    var overlayTextLayers: RealmList<LteIndexedSet>
    var noneOverTextLayers: RealmList<LteIndexedSet>
    var bounds: IntBounds?
}
