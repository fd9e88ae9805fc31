/*
 * Pairs an area type code with its description as a Realm embedded object, which can exist only
 * inside a parent object's field or list.
 */
package com.brisavik.knsdk.mapdata

import com.brisavik.knsdk.model.AreaTypeDescData

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class AreaTypeDesc : RealmModel, AreaTypeDescData {
    override var areaType: Int = -1
    override var description: String = ""

    constructor(areaType: Int, description: String) {
        this.areaType = areaType
        this.description = description
    }

    // Builds an instance with default values; the argument is ignored.
    constructor(@Suppress("UNUSED_PARAMETER") flags: Int) : this(-1, "")

    /**
     * Realm needs this no-argument constructor; it yields areaType -1 and an empty description.
     */
    @Suppress("unused", "UNUSED")
    constructor() : this(0)
}
