/*
 * Embedded Realm object storing one icon's display settings as the Realm-backed IconModel; being
 * embedded, it has no primary key and lives only inside a parent Realm object. Unset fields hold
 * -1, false, an empty string or 0f.
 */
package com.brisavik.knsdk.cache2

import com.brisavik.knsdk.model.IconModel
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class IconEntity: RealmModel, IconModel {
    override var sortOrder: Int = -1
    override var enabled: Boolean = false
    override var selected: Boolean = false
    override var menuIndex: Int = -1
    override var level: Int = -1
    override var maxCount: Int = -1
    override var iconType: Short = -1
    override var iconFileName: String = ""
    override var scale: Float = 0f
    override var alpha: Float = 0f

    /**
     * Realm needs a no-argument constructor; this one goes through the single-Int constructor, so
     * it also yields all defaults.
     */
    constructor() : this(0)
    constructor(
        sortOrder: Int = -1,
        enabled: Boolean = false,
        selected: Boolean = false,
        menuIndex: Int = -1,
        level: Int = -1,
        maxCount: Int = -1,
        iconType: Short = -1,
        iconFileName: String = "",
        scale: Float = 0f,
        alpha: Float = 0f
    ) {
        this.sortOrder = sortOrder
        this.enabled = enabled
        this.selected = selected
        this.menuIndex = menuIndex
        this.level = level
        this.maxCount = maxCount
        this.iconType = iconType
        this.iconFileName = iconFileName
        this.scale = scale
        this.alpha = alpha
    }
    // The argument is ignored; every field takes its default value.
    constructor(sortOrder: Int) : this(-1, false, false, -1, -1, -1, -1)
}
