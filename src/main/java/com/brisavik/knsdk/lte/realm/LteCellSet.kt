/*
 * Embedded Realm record holding an id, an int key, ScalarBlob references, a list of LteBlobSet
 * blocks, an encoded payload, a grid code, and polygon and building references. Its int fields
 * default to -1, except intKey, which defaults to GeometryLayerType.UNKNOWN's id.
 */
package com.brisavik.knsdk.lte.realm

import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.GeometryLayerType
import com.brisavik.knsdk.model.CellSetRecord
import com.brisavik.knsdk.text.BuildingRef
import com.brisavik.knsdk.text.PolygonRef
import com.brisavik.knsdk.text.ScalarBlob
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class LteCellSet constructor(
    override var primaryKey: Int = -1,
    override var intKey: Int = GeometryLayerType.UNKNOWN.id,
    override var refList: RealmList<ScalarBlob>? = null,
    override var centralBlobIds: RealmList<LteBlobSet>? = null,
    override var encodedData: ByteArray? = null,
    override var gridCode: Int = -1,
    override var zoneIds: RealmList<PolygonRef>? = null,
    override var cityIds: RealmList<BuildingRef>? = null,
) : RealmModel, CellSetRecord {
    fun readBlocks(): RealmList<LteBlobSet>? = centralBlobIds

    fun readCenter(): Int = gridCode

    /**
     * Returns the int key, not text.
     */
    fun readName(): Int = intKey

    /**
     * Returns the encoded payload bytes, not zoneIds; the polygon reference list comes from
     * readAttribute.
     */
    fun readPolygonRefs(): ByteArray? = encodedData

    fun readId(): Int = primaryKey

    fun readCity(): RealmList<BuildingRef>? = cityIds

    fun readAttribute(): RealmList<PolygonRef>? = zoneIds

    fun readStrings(): RealmList<ScalarBlob>? = refList
}
