/*
 * Wraps the JCE AES/CBC/PKCS5Padding cipher in ByteArray extension functions and mirrors each one
 * in the AesCrypto object for callers that prefer a plain call. One pair derives the IV from the
 * key bytes, and the other uses one fixed IV decoded from an embedded Base64 string. Data must be
 * decrypted with the same pair and key that encrypted it.
 */
package com.brisavik.knsdk.codec

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Base64
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

// The key bytes also serve as the IV.
@Throws(
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    BadPaddingException::class,
    IllegalBlockSizeException::class,
    NoSuchPaddingException::class
)
/**
 * SecretKeySpec accepts any non-empty key, but CBC needs a 16-byte IV. Because the IV is the key
 * itself, only a 16-byte key gets past cipher.init, and any other length throws there.
 */
fun ByteArray.encryptAes(aKeyData: ByteArray) : ByteArray {
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    val key = SecretKeySpec(aKeyData, "AES")
    cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(aKeyData))
    // PKCS5 padding always adds 1 to 16 bytes, so a 20-byte input yields 32 bytes and a 16-byte
    // input also yields 32.
    return cipher.doFinal(this)
}

/**
 * Reverses encryptAes with the same key. Unlike decryptAesFixedIv, bad padding or an input length
 * that is not a multiple of 16 throws BadPaddingException or IllegalBlockSizeException instead of
 * returning null.
 */
fun ByteArray.decryptAes(aKeyData: ByteArray) : ByteArray {
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    val key = SecretKeySpec(aKeyData, "AES")
    cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(aKeyData))
    return cipher.doFinal(this)
}

@Throws(
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    BadPaddingException::class,
    IllegalBlockSizeException::class,
    NoSuchPaddingException::class
)
fun ByteArray.encryptAesFixedIv(aKey: ByteArray) : ByteArray {
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    val k = SecretKeySpec(aKey, "AES")
    // The IV is the same on every call, so the output depends only on the key and the data.
    cipher.init(Cipher.ENCRYPT_MODE, k, IvParameterSpec(Base64.getDecoder().decode("isM2ZCaTqmwn+lR6bUafeQ==")))
    return cipher.doFinal(this)
}

// Returns null when the data cannot be decrypted with the given key.
fun ByteArray.decryptAesFixedIv(aKey: ByteArray) : ByteArray? {
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    val k = SecretKeySpec(aKey, "AES")
    cipher.init(Cipher.DECRYPT_MODE, k, IvParameterSpec(Base64.getDecoder().decode("isM2ZCaTqmwn+lR6bUafeQ==")))
    // Only doFinal is guarded, so a key of invalid length still throws from cipher.init above.
    try  {
        return cipher.doFinal(this)
    } catch (e: BadPaddingException) {
        return null
    } catch (e: IllegalBlockSizeException) {
        return null
    }
}

/**
 * Each function forwards to the matching extension, taking the data first and the key second.
 */
object AesCrypto {
    fun encryptAes(aData: ByteArray, aKeyData: ByteArray) = aData.encryptAes(aKeyData)
    fun decryptAes(aData: ByteArray, aKeyData: ByteArray) = aData.decryptAes(aKeyData)
    fun encryptAesFixedIv(aData: ByteArray, aKey: ByteArray) = aData.encryptAesFixedIv(aKey)
    fun decryptAesFixedIv(aData: ByteArray, aKey: ByteArray) = aData.decryptAesFixedIv(aKey)
}
