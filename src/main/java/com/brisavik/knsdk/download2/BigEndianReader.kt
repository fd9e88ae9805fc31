/*
 * Reads big-endian integers, floats, booleans and length-prefixed UTF-8 strings in order from a
 * byte array, and every read moves one shared cursor forward. No read checks bounds, so going past
 * the end throws ArrayIndexOutOfBoundsException. setData swaps in a new array and rewinds the
 * cursor to zero.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.category.toBoolean

class BigEndianReader constructor(internal var data: ByteArray) {

    var position: Int = 0
        internal set

    fun setData(aData: ByteArray) {
        data = aData
        position = 0
    }

    fun readByte(): Byte = data[position++]

    fun skip(aCount: Int): BigEndianReader {
        position += aCount
        return this
    }

    /**
     * Each byte is masked to 0..255 before it is shifted, so sign bits never spread into the
     * result; for example, 00 00 01 02 gives 258.
     */
    fun readInt(): Int = (((0xFF and (data[position++].toInt()))  shl 24) or ((0xFF and (data[position++].toInt())) shl 16) or ((0xFF and (data[position++].toInt())) shl 8) or (0xFF and (data[position++].toInt())))

    fun readLong(): Long = (((0xFF.toLong() and (data[position++].toLong()))  shl 56) or ((0xFF.toLong() and (data[position++].toLong())) shl 48) or ((0xFF.toLong() and (data[position++].toLong())) shl 40) or ((0xFF.toLong() and (data[position++].toLong())) shl 32) or ((0xFF.toLong() and (data[position++].toLong()))  shl 24) or ((0xFF.toLong() and (data[position++].toLong())) shl 16) or ((0xFF.toLong() and (data[position++].toLong())) shl 8) or (0xFF.toLong() and (data[position++].toLong())))

    /**
     * The bytes FF FE give -2 here but 65534 from readUShort.
     */
    fun readShort(): Short = (((0xFF and (data[position++].toInt())) shl 8) or (0xFF and (data[position++].toInt()))).toShort()

    fun readByteLengthString(): String = readString(0xFF and readByte().toInt())

    fun readIntLengthString(): String = readString(readInt())

    fun readUShort(): UShort = (((0xFF and (data[position++].toInt())) shl 8) or (0xFF and (data[position++].toInt()))).toUShort()
    
    fun readFloat(): Float = Float.fromBits(readInt())

    /**
     * The start argument is evaluated before the also block moves position, so the copy runs from
     * the old cursor to the new one.
     */
    fun readBytes(aCount: Int): ByteArray = data.copyOfRange(position, (position+aCount).also { position = it } )

    fun readString(aCount: Int) = if (aCount > 0) readBytes(aCount).toString(Charsets.UTF_8) else ""

    fun readBoolean(): Boolean = readByte().toBoolean()
}
