/*
 * Realm embedded polygon style, exposed via BuildingPolygonAccessor. It adds border width, border
 * opacity and border offset to the PolygonBorderStyle field set. StyleSet uses it for its polygon
 * and highlightPolygon slots.
 */
package com.brisavik.knsdk.cache2

import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDimensionType
import com.brisavik.knsdk.model.BuildingPolygonAccessor
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class PolygonStyle(
    override var polygonFillColor: RealmList<Float>,
    override var visible: Boolean,
    override var borderFillColor: RealmList<Float>,
    override var dimensionId: Int,
    override var fillOpacity: Float,
    override var blendMode: Byte,
    override var borderWidth: Float,
    override var borderOpacity: Float,
    override var borderOffset: Float
) : RealmModel, BuildingPolygonAccessor {

    /**
     * No-arg constructor Realm needs: not visible, empty colors, UNKNOWN dimension, every numeric
     * field zero.
     */
    constructor() : this(
        RealmList(),
        false,
        RealmList(),
        KNDimensionType.UNKNOWN.id,
        0f,
        0,
        0f,
        0f,
        0f
    )
}
