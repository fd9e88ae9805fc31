/*
 * Embedded Realm record with a world number that defaults to -1, an AttributeData list, and a
 * sameAsSource flag that starts false.
 */
package com.brisavik.knsdk.lte.realm

import com.brisavik.knsdk.model.CellLevelRecord
import com.brisavik.knsdk.text.AttributeData
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class LteLevelRecord(
    override var world: Int = -1,
    override var countryList: RealmList<AttributeData>? = null,
    override var sameAsSource: Boolean = false,
) : RealmModel, CellLevelRecord
