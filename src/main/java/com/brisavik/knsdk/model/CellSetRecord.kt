/*
 * Declares a cell set record: two int keys, a grid code, an encoded byte payload and four nullable
 * Realm lists of references and blob sets.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.lte.realm.LteBlobSet
import com.brisavik.knsdk.text.BuildingRef
import com.brisavik.knsdk.text.PolygonRef
import com.brisavik.knsdk.text.ScalarBlob
import io.realm.RealmList

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface CellSetRecord {
    var primaryKey: Int
    var intKey: Int
    var refList: RealmList<ScalarBlob>?
    var centralBlobIds: RealmList<LteBlobSet>?
    var encodedData: ByteArray?
    var gridCode: Int
    var zoneIds: RealmList<PolygonRef>?
    var cityIds: RealmList<BuildingRef>?
}
