/*
 * Declares exactly the same six fields as PolygonBorderStyleAccessor: colour lists, visibility,
 * dimension id, opacity and blend mode.
 */
package com.brisavik.knsdk.model

import io.realm.RealmList

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface PolygonFillStyleAccessor {
    var polygonFillColor: RealmList<Float>
    var visible: Boolean
    var borderFillColor: RealmList<Float>
    var dimensionId: Int
    var fillOpacity: Float
    var blendMode: Byte
}
