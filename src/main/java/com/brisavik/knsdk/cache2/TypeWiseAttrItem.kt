/*
 * Realm embedded object mapping an integer attrId to its own PolygonFillStyle, exposed via
 * TypeWiseAttrItemAccessor.
 */
package com.brisavik.knsdk.cache2

import com.brisavik.knsdk.model.TypeWiseAttrItemAccessor
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class TypeWiseAttrItem(
    override var attrId: Int,
    override var typeWiseAttr: PolygonFillStyle
) : RealmModel, TypeWiseAttrItemAccessor {

    /**
     * Realm no-arg defaults: attrId -1 and a default PolygonFillStyle.
     */
    constructor() : this(-1, PolygonFillStyle())

}
