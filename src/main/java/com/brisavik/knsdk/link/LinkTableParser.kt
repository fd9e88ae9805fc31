/*
 * Steps a big-endian reader through a link table without keeping any value. For version 1 it reads
 * a count of entries, each holding two length-prefixed strings, a counted list of float and string
 * pairs and a counted list of int pairs, and then a trailing int. For other versions it reads only
 * the first two ints.
 */
package com.brisavik.knsdk.link

import com.brisavik.knsdk.download2.BigEndianReader

internal class LinkTableParser(
    aData: ByteArray
) : LinkBase() {
    init {
        parse(aData)
    }

    fun parse(aData: ByteArray) {
        val reader = BigEndianReader(aData)
        val version = reader.readInt()
        reader.readInt()
        if (version == 0x01) {
            val entryCount = reader.readInt()
            for (i in 0 until entryCount) {
                // Each readString takes its length from the int read just before it.
                reader.readString(reader.readInt())
                reader.readString(reader.readInt())
                val stringCount = reader.readInt()
                for (j in 0 until stringCount) {
                    reader.readFloat()
                    reader.readString(reader.readInt())
                }
                val pairCount = reader.readInt()
                for (j in 0 until pairCount) {
                    reader.readInt()
                    reader.readInt()
                }
            }
            reader.readInt()
        }
    }
}
