/*
 * Realm table row describing one resource by code, with its version, checksum string, optional
 * float lists and optional IndexedStyle menu items, implementing ResourceModel.
 */
package com.brisavik.knsdk.cache2

import com.brisavik.knsdk.model.ResourceModel
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import io.realm.annotations.RealmClass

@RealmClass
open class ResourceEntity: RealmModel, ResourceModel {
    /**
     * Primary key stored in the column named id, so each stored row needs a distinct resourceCode.
     */
    @PrimaryKey
    @RealmField("id")
    override var resourceCode: Int = -1
    override var version: Int = -1
    override var md5: String = ""
    override var scales: RealmList<Float>? = null
    override var offsets: RealmList<Float>? = null
    override var menuItems: RealmList<IndexedStyle>? = null

    constructor() : this(0)
    /**
     * Parameters offset and styleArray fill offsets and menuItems; lists are stored as given, null
     * included.
     */
    constructor(code: Int = -1, version: Int = -1, md5: String = "", scales: RealmList<Float>? = null, offset: RealmList<Float>? = null, styleArray: RealmList<IndexedStyle>? = null) {
        resourceCode = code
        this.version = version
        this.md5 = md5
        this.scales = scales
        this.offsets = offset
        menuItems = styleArray
    }
    // The argument is ignored; every field takes its default value.
    constructor(code: Int) : this(-1, -1)
}
