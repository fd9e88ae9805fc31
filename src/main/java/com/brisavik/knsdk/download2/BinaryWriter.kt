/*
 * Appends numbers and strings to one in-memory byte buffer, most significant byte first, and
 * returns the result as a single array. Each call writes at once, so the order of calls sets the
 * layout that a reader must follow.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.category.toByte
import java.io.ByteArrayOutputStream

class BinaryWriter {
    val buffer = ByteArrayOutputStream()

    fun writeBytes(aBytes: ByteArray) = buffer.write(aBytes)

    /**
     * Writes a four-byte length and then the string's bytes in the default charset; null and empty
     * strings both become a lone length of 0.
     */
    fun writeString(s: String?) {
        val bytes = s?.toByteArray()
        if (bytes != null && bytes.isNotEmpty()) {
            writeInt(bytes.size); buffer.write(bytes)
        } else {
            writeInt(0)
        }
    }

    fun writeByte(v: Byte) = buffer.write(v.toInt())

    fun writeShort(v: Short) {
        buffer.write(((v.toInt() shr 8) and 0xFF).toByte().toInt())
        buffer.write((v.toInt() and 0xFF).toByte().toInt())
    }

    /**
     * Example: 0x01020304 is written as 01 02 03 04, since ByteArrayOutputStream.write keeps only
     * the low 8 bits.
     */
    fun writeInt(v: Int) {
        buffer.write(((v shr 24) and 0xFF).toByte().toInt())
        buffer.write(((v shr 16) and 0xFF).toByte().toInt())
        buffer.write(((v shr 8) and 0xFF).toByte().toInt())
        buffer.write((v and 0xFF).toByte().toInt())
    }

    fun writeLong(v: Long) {
        buffer.write(((v shr 56) and 0xFF).toByte().toInt())
        buffer.write(((v shr 48) and 0xFF).toByte().toInt())
        buffer.write(((v shr 40) and 0xFF).toByte().toInt())
        buffer.write(((v shr 32) and 0xFF).toByte().toInt())
        buffer.write(((v shr 24) and 0xFF).toByte().toInt())
        buffer.write(((v shr 16) and 0xFF).toByte().toInt())
        buffer.write(((v shr 8) and 0xFF).toByte().toInt())
        buffer.write((v and 0xFF).toByte().toInt())
    }

    /**
     * The IEEE 754 bit pattern goes through writeLong, so a double takes eight bytes.
     */
    fun writeDouble(v: Double) = writeLong(v.toBits())

    fun writeByteString(s: String?) {
        val bytes = s?.toByteArray()
        if (bytes != null && bytes.isNotEmpty()) {
            buffer.write((bytes.size.toByte()).toInt()); buffer.write(bytes)
        } else {
            buffer.write(0)
        }
    }

    fun writeBoolean(v: Boolean) = buffer.write(v.toByte().toInt())

    /**
     * Gives null instead of an empty array when nothing was written.
     */
    fun toByteArray(): ByteArray? = if (buffer.size() > 0) buffer.toByteArray() else null
}
