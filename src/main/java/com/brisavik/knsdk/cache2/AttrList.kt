/*
 * Realm embedded object holding an ordered RealmList of AttrEntry items; StyleSet keeps one for
 * textAttrs and one for highlightTextAttrs.
 */
package com.brisavik.knsdk.cache2

import com.brisavik.knsdk.model.AttrListAccessor
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class AttrList(
    override var typeWiseAttrs: RealmList<AttrEntry>
) : RealmModel, AttrListAccessor {

    /**
     * Begins with an empty, unmanaged list.
     */
    constructor() : this(RealmList())

}
