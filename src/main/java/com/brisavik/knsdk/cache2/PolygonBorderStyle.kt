/*
 * Realm embedded polygon style exposed via PolygonBorderStyleAccessor. Fill and border colors are
 * lists of floats, alongside a dimension id, a fill opacity, a blend-mode byte and a visibility
 * flag.
 */
package com.brisavik.knsdk.cache2

import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDimensionType
import com.brisavik.knsdk.model.PolygonBorderStyleAccessor
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class PolygonBorderStyle(
    override var polygonFillColor: RealmList<Float>,
    override var visible: Boolean,
    override var borderFillColor: RealmList<Float>,
    override var dimensionId: Int,
    override var fillOpacity: Float,
    override var blendMode: Byte
) : RealmModel, PolygonBorderStyleAccessor {

    /**
     * Realm's no-arg constructor: not visible, empty color lists, UNKNOWN dimension, zero opacity
     * and zero blend mode.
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
