/*
 * Realm embedded object storing a single icon file name behind NameAccessor, with the no-arg
 * constructor Realm requires.
 */
package com.brisavik.knsdk.cache2

import com.brisavik.knsdk.model.NameAccessor
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class IconFile(
    override var iconFileName: String,
) : RealmModel, NameAccessor {

    constructor(): this("")
}
