/*
 * Realm embedded object tying an integer index to a StyleSet, exposed through
 * MapStyleAttrTextCopier.
 */
package com.brisavik.knsdk.cache2

import com.brisavik.knsdk.model.MapStyleAttrTextCopier
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class IndexedStyle(
    override var index: Int, override var style: StyleSet
) : RealmModel, MapStyleAttrTextCopier {

    /**
     * Defaults are index -1 and a StyleSet built from its own defaults.
     */
    constructor() : this(-1, StyleSet())
}
