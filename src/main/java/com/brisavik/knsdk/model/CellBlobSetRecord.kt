/*
 * Declares five nullable byte-array fields, so any of them may be absent when read.
 */
package com.brisavik.knsdk.model

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface CellBlobSetRecord {
    var first: ByteArray?
    var second: ByteArray?
    var third: ByteArray?
    var snapshot: ByteArray?
    var content: ByteArray?
}
