/*
 * Pairs an int index with one non-null StyleSet.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.cache2.StyleSet

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface MapStyleAttrTextCopier {
    var index: Int
    var style: StyleSet
}
