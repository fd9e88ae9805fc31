/*
 * Realm embedded line style, exposed via LineStyleAccessor. Both the line and its border carry a
 * fill color as a list of floats, plus a width, a cap byte and a dimension id. One flag covers
 * visibility.
 */
package com.brisavik.knsdk.cache2

import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDimensionType
import com.brisavik.knsdk.model.LineStyleAccessor
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class LineStyle(
    override var lineFillColor: RealmList<Float>,
    override var dimensionId: Int,
    override var lineWidth: Float,
    override var lineCap: Byte,

    override var visible: Boolean,
    override var borderFillColor: RealmList<Float>,
    override var borderDimensionId: Int,
    override var borderWidth: Float,
    override var borderCap: Byte
) : RealmModel, LineStyleAccessor {

    /**
     * No-arg constructor for Realm: not visible, empty color lists, zero widths and caps, and
     * KNDimensionType.UNKNOWN ids for both line and border.
     */
    constructor() : this(
        RealmList(),
        KNDimensionType.UNKNOWN.id,
        0f,
        0,
        false,
        RealmList(),
        KNDimensionType.UNKNOWN.id,
        0f,
        0,
    )
}
