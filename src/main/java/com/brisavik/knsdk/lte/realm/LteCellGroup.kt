/*
 * Embedded Realm group record that carries a list of LteBlobRecord entries, a ScalarBlob list, an
 * encoded payload and two int fields, each returned directly by a reader. sequenceNumber defaults
 * to -1 and entryCount to GeometryLayerType.UNKNOWN's id, marking them as unset.
 */
package com.brisavik.knsdk.lte.realm

import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.GeometryLayerType
import com.brisavik.knsdk.model.CellGroupRecord
import com.brisavik.knsdk.text.ScalarBlob
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class LteCellGroup constructor(
    override var sequenceNumber: Int = -1,
    override var entryCount: Int = GeometryLayerType.UNKNOWN.id,
    override var entryList: RealmList<ScalarBlob>? = null,
    override var relatedEntries: RealmList<LteBlobRecord>? = null,
    override var encodedData: ByteArray? = null,
) : RealmModel, CellGroupRecord {
    fun readPayload(): ByteArray? = encodedData

    fun readSequence(): Int = sequenceNumber

    fun readNeighbors(): RealmList<LteBlobRecord>? = relatedEntries

    /**
     * Returns the stored entryCount rather than entryList's size, so the two can differ.
     */
    fun readCellCount(): Int = entryCount

    fun readCells(): RealmList<ScalarBlob>? = entryList
}
