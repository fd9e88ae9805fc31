/*
 * Embedded Realm vertex store; nothing here ties count to the size of vtxArr.
 */
package com.brisavik.knsdk.text

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class MeshVertexData(
        var count: Int = 0,
        var vtxArr: RealmList<ByteArray> = RealmList()
) : RealmModel
