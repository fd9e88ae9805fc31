/*
 * Pairs an attribute id with its IconEntity in one stored entry.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.cache2.IconEntity

/** The stored fields of AttrEntry. */
interface AttrEntryAccessor {
    var attrId: Int
    var attr: IconEntity
}
