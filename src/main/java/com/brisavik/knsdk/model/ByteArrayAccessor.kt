/*
 * Declares seven nullable byte array fields; any of them may be unset, so every read must handle
 * null.
 */
package com.brisavik.knsdk.model

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface ByteArrayAccessor {
    var keyBytes: ByteArray?
    var fileName: ByteArray?
    var hashValue: ByteArray?
    var headerBody: ByteArray?
    var metaData: ByteArray?
    var sizeBytes: ByteArray?
    var keyBytes2: ByteArray?
}
