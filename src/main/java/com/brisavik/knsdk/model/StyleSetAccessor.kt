/*
 * Declares one style by id: an optional icon, line, polygon border, polygon, polygon attribute
 * list, text and text attribute list, then a highlight variant of each, and four ints for zoom
 * range, priority and z-index.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.cache2.AttrList
import com.brisavik.knsdk.cache2.IconEntity
import com.brisavik.knsdk.cache2.IconFile
import com.brisavik.knsdk.cache2.LineStyle
import com.brisavik.knsdk.cache2.PolygonBorderStyle
import com.brisavik.knsdk.cache2.PolygonStyle
import com.brisavik.knsdk.cache2.TypeWiseAttrList

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface StyleSetAccessor {
    var styleId: Int
    var icon: IconFile?
    var line: LineStyle?
    var polygonBorder: PolygonBorderStyle?
    var polygon: PolygonStyle?
    var polygonAttrs: TypeWiseAttrList?
    var text: IconEntity?
    var textAttrs: AttrList?
    var highlightIcon: IconFile?
    var highlightLine: LineStyle?
    var highlightPolygonBorder: PolygonBorderStyle?
    var highlightPolygon: PolygonStyle?
    var highlightPolygonAttrs: TypeWiseAttrList?
    var highlightText: IconEntity?
    var highlightTextAttrs: AttrList?
    var minZoom: Int
    /**
     * Nothing here requires minZoom to be at most maxZoom.
     */
    var maxZoom: Int
    var priority: Int
    var zIndex: Int
}
