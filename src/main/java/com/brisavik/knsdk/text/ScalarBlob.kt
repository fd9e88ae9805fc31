/*
 * Embedded Realm value: a float scale (default 0) plus optional raw bytes.
 */
package com.brisavik.knsdk.text

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class ScalarBlob(
        var scale: Float = 0f,
        var data: ByteArray? = null
) : RealmModel
