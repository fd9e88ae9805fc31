/*
 * Realm embedded object pairing raw bytes with a name list and an optional key and weight.
 */
package com.brisavik.knsdk.text

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class AttributeData(
        var rawData: ByteArray? = null,
        var names: RealmList<String>? = null,
        var key: Long? = null,
        var weight: Float? = null
) : RealmModel
