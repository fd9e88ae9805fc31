/*
 * Embedded Realm record tying an id and a level (default -1) to a PolygonPart.
 */
package com.brisavik.knsdk.text

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class PolygonRef(
        var id: String = "",
        var level: Int = -1,
        var polygon: PolygonPart = PolygonPart()
) : RealmModel
