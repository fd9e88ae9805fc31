/*
 * Encrypts and decrypts byte arrays with AES using AesCrypto's fixed-IV routines. The 16-byte key
 * is rebuilt on every call from the seed chosen at construction, the device UUID and a constant
 * suffix. The seed is the only state kept, and a null or empty seed falls back to "KNSDK".
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.KNGetUUID
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.codec.AesCrypto
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

internal class AesKeyHelper {

    private val keySeed: String

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decrypt(aData: ByteArray): ByteArray? = AesCrypto.decryptAesFixedIv(aData, deriveKey())


    fun encrypt(aData: ByteArray): ByteArray? {
        return AesCrypto.encryptAesFixedIv(aData, deriveKey())
    }

    /*
     * Key: first 16 bytes (zero padded) of seed + device UUID + fixed suffix in UTF-8
     */
    fun deriveKey(): ByteArray =
            (keySeed +
            KNGetUUID(KNSDK.appContext) +
            "isM2ZCaTqmwn+lR6bUafeQ==").toByteArray(charset = Charsets.UTF_8).copyOf(16)

    constructor(seed: String?) {
        // The default "KNSDK" fills 5 of the 16 key bytes, which leaves 11 bytes for the start of
        // the UUID text. A seed of 16 or more ASCII characters fills the key by itself.
        this.keySeed = if(seed == null || seed.isEmpty()) "KNSDK" else seed
    }
}
internal typealias KeyHelper = AesKeyHelper
