/*
 * Holds the AttrEntry items of one stored record in a RealmList.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.cache2.AttrEntry
import io.realm.RealmList

/** The stored fields of AttrList. */
interface AttrListAccessor {
    var typeWiseAttrs: RealmList<AttrEntry>
}
