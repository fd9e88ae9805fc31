/*
 * Pairs a zone and levelId with a nullable Realm list of LteIndexRecord entries.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.lte.realm.LteIndexRecord
import io.realm.RealmList

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface CellIndexedRecord {
    var zone: Int
    var levelId: Int
    var cityList: RealmList<LteIndexRecord>?
}
