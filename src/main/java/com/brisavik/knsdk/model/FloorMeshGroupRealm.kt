/*
 * Declares key, revision and md5 with a non-null Realm list of FloorMeshInfo entries.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.layer.FloorMeshInfo
import io.realm.RealmList

/** The stored fields of FloorMeshGroup. */
interface FloorMeshGroupRealm {
    var key: Int
    var revision: Int
    var md5: String
    var floorMeshInfos: RealmList<FloorMeshInfo>
}
