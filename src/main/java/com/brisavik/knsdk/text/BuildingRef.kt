/*
 * Embedded Realm record tying an id and a level (default -1) to a MeshBlock.
 */
package com.brisavik.knsdk.text

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class BuildingRef(
        var id: String = "",
        var level: Int = -1,
        var building: MeshBlock = MeshBlock()
) : RealmModel
