/*
 * Embedded Realm entry pairing an index (default -1) with a byte array.
 */
package com.brisavik.knsdk.text

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class IndexArray(
        var index: Int = -1,
        var idxArr: ByteArray = byteArrayOf()
) : RealmModel
