/*
 * Embedded Realm object, so it has no primary key and is stored only inside a parent such as
 * FloorMeshInfo. It carries an index, a version, optional bounds, LteCellSet geometry layers, and
 * two LteIndexedSet lists for overlay and non-overlay text.
 */
package com.brisavik.knsdk.layer

import com.brisavik.knsdk.lte.realm.LteCellSet
import com.brisavik.knsdk.lte.realm.LteIndexedSet
import com.brisavik.knsdk.model.FloorMeshRealm
import com.brisavik.knsdk.realmmodel.IntBounds
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class FloorMesh(
    override var index: Int,
    override var version: Int,
    override var geometryLayers: RealmList<LteCellSet>,
    override var overlayTextLayers:RealmList<LteIndexedSet>,
    override var noneOverTextLayers: RealmList<LteIndexedSet>,
    override var bounds: IntBounds?
): RealmModel, FloorMeshRealm{
    // Empty placeholder instance; the argument is not used.
    constructor(index: Int) : this(-1, -1, RealmList<LteCellSet>(), RealmList<LteIndexedSet>(), RealmList<LteIndexedSet>(), null)
    /**
     * Gives index and version -1, null bounds and three new empty lists; FloorMeshInfo builds its
     * placeholder mesh from this.
     */
    constructor() : this(0)
}
