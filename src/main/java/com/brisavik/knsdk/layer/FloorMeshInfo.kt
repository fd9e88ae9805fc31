/*
 * Embedded Realm object pairing an index with one non-null, also embedded FloorMesh, kept inside a
 * parent such as FloorMeshGroup's list.
 */
package com.brisavik.knsdk.layer

import com.brisavik.knsdk.model.FloorMeshInfoRealm
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class FloorMeshInfo(
    override var index: Int,
    override var floorMesh: FloorMesh
): RealmModel, FloorMeshInfoRealm{
    // Empty placeholder instance; the argument is not used.
    constructor(index: Int) : this(-1, FloorMesh(0))
    /**
     * Builds index -1 with a fresh placeholder FloorMesh.
     */
    constructor() : this(0)
}
