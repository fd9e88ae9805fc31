/*
 * Embedded Realm record pairing a zone number, which is -1 when unset, with a list of
 * AttributeData; LteIndexedSet nests lists of it.
 */
package com.brisavik.knsdk.lte.realm

import com.brisavik.knsdk.model.CellIndexRecord
import com.brisavik.knsdk.text.AttributeData
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class LteIndexRecord constructor(
    override var zone: Int = -1,
    override var cityList: RealmList<AttributeData>? = null,
) : RealmModel, CellIndexRecord
