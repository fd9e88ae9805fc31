/*
 * Declares one non-null Realm list of TypeWiseAttrItem, which may be empty but never null.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.cache2.TypeWiseAttrItem
import io.realm.RealmList

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface TypeWiseAttrListAccessor {
    var typeWiseAttrs: RealmList<TypeWiseAttrItem>
}
