/*
 * Pairs an int attribute id with one non-null PolygonFillStyle.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.cache2.PolygonFillStyle

/** The stored fields of TypeWiseAttrItem. */
interface TypeWiseAttrItemAccessor {
    var attrId: Int
    var typeWiseAttr: PolygonFillStyle
}
