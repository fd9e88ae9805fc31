/*
 * Declares a resource code, version and md5 with an optional Realm list of IndexedStyle menu
 * items.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.cache2.IndexedStyle
import io.realm.RealmList

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface ResourceGroupModel {
    var resourceCode: Int
    var version: Int
    var md5: String
    var menuItems: RealmList<IndexedStyle>?
}
