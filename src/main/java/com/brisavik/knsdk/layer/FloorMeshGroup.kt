/*
 * Top-level Realm record with an integer primary key, a revision, an md5 string and a list of
 * embedded FloorMeshInfo entries, each wrapping one FloorMesh.
 */
package com.brisavik.knsdk.layer

import com.brisavik.knsdk.model.FloorMeshGroupRealm
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class FloorMeshGroup(
    @PrimaryKey override var key: Int,
    override var revision: Int,
    override var md5: String,
    override var floorMeshInfos: RealmList<FloorMeshInfo>
): RealmModel, FloorMeshGroupRealm{
    // Empty placeholder instance; the argument is not used.
    constructor(key: Int) : this(-1, -1, "", RealmList<FloorMeshInfo>())
    /**
     * Defaults are key and revision -1 with an empty list.
     */
    constructor() : this(0)
}
