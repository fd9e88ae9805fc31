/*
 * Embedded Realm object holding seven nullable byte-array fields for the ByteArrayAccessor
 * interface; it is owned by its parent object and deleted with it. Its read methods often return a
 * field with a different name, so check the mapping before relying on a method name.
 */
package com.brisavik.knsdk.lte.realm

import com.brisavik.knsdk.model.ByteArrayAccessor
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class LteBlobRecord constructor(
    override var keyBytes: ByteArray? = null,
    override var fileName: ByteArray? = null,
    override var hashValue: ByteArray? = null,
    override var headerBody: ByteArray? = null,
    override var metaData: ByteArray? = null,
    override var sizeBytes: ByteArray? = null,
    override var keyBytes2: ByteArray? = null,
) : RealmModel, ByteArrayAccessor {
    fun readGuidanceJson(): ByteArray? = fileName

    /**
     * For example, readKeyBytes returns headerBody, while the keyBytes field is returned by
     * readAttributeRecord.
     */
    fun readKeyBytes(): ByteArray? = headerBody

    fun readMappingBytes(): ByteArray? = metaData

    fun readInfoBytes(): ByteArray? = hashValue

    fun readSizeBytes(): ByteArray? = sizeBytes

    fun readRouteGuideJson(): ByteArray? = keyBytes2

    fun readAttributeRecord(): ByteArray? = keyBytes
}
