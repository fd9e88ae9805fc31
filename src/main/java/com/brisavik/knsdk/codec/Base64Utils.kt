package com.brisavik.knsdk.codec

import android.util.Base64

fun ByteArray.encodeBase64String(): String = Base64.encodeToString(this, Base64.NO_WRAP)
fun String.decodeBase64(): ByteArray = Base64.decode(this, Base64.NO_WRAP)
fun ByteArray.encodeBase64UrlSafe(): ByteArray  = Base64.encode(this, Base64.URL_SAFE)
fun String.decodeBase64UrlSafe(): ByteArray = Base64.decode(this, Base64.URL_SAFE)
