/*
 * Realm embedded list of TypeWiseAttrItem entries, held by StyleSet as polygonAttrs and
 * highlightPolygonAttrs.
 */
package com.brisavik.knsdk.cache2

import com.brisavik.knsdk.model.TypeWiseAttrListAccessor
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class TypeWiseAttrList(
    override var typeWiseAttrs: RealmList<TypeWiseAttrItem>
) : RealmModel, TypeWiseAttrListAccessor {
    /**
     * Begins with an empty, unmanaged RealmList.
     */
    constructor() : this(RealmList())
}
