/*
 * Embedded Realm object with five nullable byte-array fields implementing CellBlobSetRecord, and
 * LteCellSet keeps a list of these in centralBlobIds. Each read method returns the field of the
 * same name, and an unset field reads as null.
 */
package com.brisavik.knsdk.lte.realm

import com.brisavik.knsdk.model.CellBlobSetRecord
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class LteBlobSet constructor(
    override var first: ByteArray? = null,
    override var second: ByteArray? = null,
    override var third: ByteArray? = null,
    override var snapshot: ByteArray? = null,
    override var content: ByteArray? = null,
) : RealmModel, CellBlobSetRecord {
    fun readSnapshot(): ByteArray? = snapshot

    fun readSecond(): ByteArray? = second

    fun readThird(): ByteArray? = third

    fun readFirst(): ByteArray? = first

    fun readContent(): ByteArray? = content
}
