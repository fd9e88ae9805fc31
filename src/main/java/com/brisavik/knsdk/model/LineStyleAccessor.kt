/*
 * Declares a visible flag plus two matching sets, line and border, each a float colour list,
 * dimension id, width and byte cap.
 */
package com.brisavik.knsdk.model

import io.realm.RealmList

/** The stored fields of LineStyle. */
interface LineStyleAccessor {
    var lineFillColor: RealmList<Float>
    var dimensionId: Int
    var lineWidth: Float
    var lineCap: Byte
    var visible: Boolean
    var borderFillColor: RealmList<Float>
    var borderDimensionId: Int
    var borderWidth: Float
    var borderCap: Byte
}
