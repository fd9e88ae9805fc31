/*
 * Declares fill and border float colour lists, a visible flag, dimension id, fill opacity and byte
 * blend mode.
 */
package com.brisavik.knsdk.model

import io.realm.RealmList

/** The stored fields of PolygonBorderStyle. */
interface PolygonBorderStyleAccessor {
    var polygonFillColor: RealmList<Float>
    var visible: Boolean
    var borderFillColor: RealmList<Float>
    var dimensionId: Int
    var fillOpacity: Float
    var blendMode: Byte
}
