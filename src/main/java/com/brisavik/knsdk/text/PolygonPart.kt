/*
 * Embedded Realm polygon piece with raw bytes, IntBounds shape, an IndexArray list and extra
 * bytes, shaped like MeshBlock without flags or vertex links.
 */
package com.brisavik.knsdk.text

import com.brisavik.knsdk.realmmodel.IntBounds
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class PolygonPart(
        var rawData: ByteArray? = null,
        var shape: IntBounds? = null,
        var indices: RealmList<IndexArray>? = null,
        var extra: ByteArray? = null
) : RealmModel
