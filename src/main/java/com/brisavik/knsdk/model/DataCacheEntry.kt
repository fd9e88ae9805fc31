/*
 * Declares an int key, a version, an md5 string and nullable bytes.
 */
package com.brisavik.knsdk.model

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface DataCacheEntry {
    var key: Int
    var version: Int
    var md5: String
    var data: ByteArray?
}
