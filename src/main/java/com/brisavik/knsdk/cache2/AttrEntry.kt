/*
 * Realm embedded object pairing an integer attrId with an IconEntity, read and written through
 * AttrEntryAccessor.
 */
package com.brisavik.knsdk.cache2

import com.brisavik.knsdk.model.AttrEntryAccessor
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class AttrEntry(
    override var attrId: Int,
    override var attr: IconEntity
) : RealmModel, AttrEntryAccessor {

    /**
     * No-arg constructor Realm needs, defaulting attrId to -1.
     */
    constructor() : this(-1, IconEntity())
}
