/*
 * Declares a numbered group record: a sequence number, an entry count, two nullable Realm lists
 * and an optional encoded byte payload.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.lte.realm.LteBlobRecord
import com.brisavik.knsdk.text.ScalarBlob
import io.realm.RealmList

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface CellGroupRecord {
    var sequenceNumber: Int
    var entryCount: Int
    var entryList: RealmList<ScalarBlob>?
    var relatedEntries: RealmList<LteBlobRecord>?
    var encodedData: ByteArray?
}
