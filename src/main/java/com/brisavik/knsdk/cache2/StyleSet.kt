/*
 * Realm embedded style bundle keyed by styleId, carrying a zoom range, a priority and a zIndex. It
 * has a normal and a highlight slot each for icon, line, polygon border, polygon, polygon
 * attributes, text and text attributes. Each slot is a nullable embedded child owned by this one
 * StyleSet and stays null until assigned. IndexedStyle embeds a StyleSet.
 */
package com.brisavik.knsdk.cache2

import com.brisavik.knsdk.model.StyleSetAccessor
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class StyleSet(
    override var styleId: Int,

    override var icon: IconFile?,
    override var line: LineStyle?,
    override var polygonBorder: PolygonBorderStyle?,
    override var polygon: PolygonStyle?,
    override var polygonAttrs: TypeWiseAttrList?,
    override var text: IconEntity?,
    override var textAttrs: AttrList?,

    override var highlightIcon: IconFile?,
    override var highlightLine: LineStyle?,
    override var highlightPolygonBorder: PolygonBorderStyle?,
    override var highlightPolygon: PolygonStyle?,
    override var highlightPolygonAttrs: TypeWiseAttrList?,
    override var highlightText: IconEntity?,
    override var highlightTextAttrs: AttrList?,

    override var minZoom: Int,
    override var maxZoom: Int,
    override var priority: Int,
    override var zIndex: Int
) : RealmModel, StyleSetAccessor {

    @JvmOverloads constructor(
        styleId: Int = -1,
        minZoom: Int = -1,
        maxZoom: Int = -1,
        priority: Int = -1,
        zIndex: Int = -1
    ) : this(
        styleId,

        null,
        null,
        null,
        null,
        null,
        null,
        null,

        null,
        null,
        null,
        null,
        null,
        null,
        null,

        minZoom,
        maxZoom,
        priority,
        zIndex
    )

}
