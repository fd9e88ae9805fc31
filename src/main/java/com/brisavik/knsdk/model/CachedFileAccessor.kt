/*
 * Declares an int key, a revision, an md5 string and a nullable byte payload.
 */
package com.brisavik.knsdk.model

/** The stored fields of CachedFile. */
interface CachedFileAccessor {
    var key: Int
    var revision: Int
    var md5: String
    var data: ByteArray?
}
