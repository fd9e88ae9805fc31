/*
 * Embedded Realm record nesting a list of LteIndexRecord under a zone and a level id, both of
 * which default to -1 when unset.
 */
package com.brisavik.knsdk.lte.realm

import com.brisavik.knsdk.model.CellIndexedRecord
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class LteIndexedSet constructor(
    override var zone: Int = -1,
    override var levelId: Int = -1,
    override var cityList: RealmList<LteIndexRecord>? = null,
) : RealmModel, CellIndexedRecord
