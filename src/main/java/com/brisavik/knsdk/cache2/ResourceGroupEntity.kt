/*
 * Realm table row for a resource group, like ResourceEntity but without scale or offset lists,
 * implementing ResourceGroupModel.
 */
package com.brisavik.knsdk.cache2

import com.brisavik.knsdk.model.ResourceGroupModel
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import io.realm.annotations.RealmClass

@RealmClass
open class ResourceGroupEntity: RealmModel, ResourceGroupModel {
    /**
     * Primary key held in column id; resourceCode must be unique among stored groups.
     */
    @PrimaryKey
    @RealmField("id")
    override var resourceCode: Int = -1
    override var version: Int = -1
    override var md5: String = ""
    override var menuItems: RealmList<IndexedStyle>? = null

    /**
     * No-argument constructor for Realm; it reaches the single-Int constructor, so all fields keep
     * their defaults.
     */
    constructor() : this(0)
    constructor(code: Int = -1, version: Int = -1, md5: String = "", styleArray: RealmList<IndexedStyle>? = null) {
        resourceCode = code
        this.version = version
        this.md5 = md5
        menuItems = styleArray
    }
    // The argument is ignored; every field takes its default value.
    constructor(code: Int) : this(-1, -1)
}
