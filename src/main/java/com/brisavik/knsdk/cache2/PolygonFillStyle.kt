/*
 * Realm embedded polygon style with the same six fields as PolygonBorderStyle but exposed through
 * PolygonFillStyleAccessor. TypeWiseAttrItem embeds one of these for each attribute id.
 */
package com.brisavik.knsdk.cache2

import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDimensionType
import com.brisavik.knsdk.model.PolygonFillStyleAccessor
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class PolygonFillStyle(
    override var polygonFillColor: RealmList<Float>,
    override var visible: Boolean,
    override var borderFillColor: RealmList<Float>,
    override var dimensionId: Int,
    override var fillOpacity: Float,
    override var blendMode: Byte
) : RealmModel, PolygonFillStyleAccessor {

    /**
     * Defaults Realm needs: not visible, empty color lists, UNKNOWN dimension, zero opacity and
     * zero blend mode.
     */
    constructor() : this(
        RealmList(),
        false,
        RealmList(),
        KNDimensionType.UNKNOWN.id,
        0f,
        0
    )

}
