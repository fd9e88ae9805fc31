/*
 * Encodes and decodes Base64 with Android's android.util.Base64, as extension functions plus
 * matching forwarders in Base64Utils.
 */
package com.brisavik.knsdk.codec

import android.util.Base64

fun ByteArray.encodeBase64String(): String = Base64.encodeToString(this, Base64.NO_WRAP)
fun String.decodeBase64(): ByteArray = Base64.decode(this, Base64.NO_WRAP)
/**
 * URL_SAFE alone still wraps lines, adding a newline every 76 characters and at the end, and it
 * returns bytes rather than a String.
 */
fun ByteArray.encodeBase64UrlSafe(): ByteArray  = Base64.encode(this, Base64.URL_SAFE)
fun String.decodeBase64UrlSafe(): ByteArray = Base64.decode(this, Base64.URL_SAFE)

object Base64Utils {
    fun encodeBase64String(aData: ByteArray) = aData.encodeBase64String()
    fun decodeBase64(aText: String) = aText.decodeBase64()
    fun encodeBase64UrlSafe(aData: ByteArray) = aData.encodeBase64UrlSafe()
    fun decodeBase64UrlSafe(aText: String) = aText.decodeBase64UrlSafe()
}
