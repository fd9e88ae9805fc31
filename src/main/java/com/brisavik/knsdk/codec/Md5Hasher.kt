/*
 * Turns a byte array into its MD5 digest as 32 hex characters, two for each digest byte.
 */
package com.brisavik.knsdk.codec

import java.security.MessageDigest

object Md5Hasher {
    /** Lower-case hex MD5 of the bytes, as the servers give a download's md5. */
    fun hash(aData: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(aData).joinToString("") { "%02x".format(it) }
}
