/*
 * Decodes a big-endian header, called from init. It reads a version and two more ints that are not
 * kept. For version 1 only, it then reads the four bound coordinates, the minimum and maximum
 * level, the link type, the lane and one more int that is not kept. With any other version the
 * fields keep -1 and bound keeps its default points.
 */
package com.brisavik.knsdk.link

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader

class LinkHeaderParser(
    aData: ByteArray
) : LinkBase() {
    @JvmField
    val bound: MBR = MBR(IntPoint(),IntPoint())
    @JvmField
    var minLevel: Int = -1

    @JvmField
    var maxLevel: Int = -1

    @JvmField
    var linkType: Int = -1

    @JvmField
    var lane: Int = -1

    init {
        parse(aData)
    }

    /**
     * Calling parse again on new data overwrites these fields only when that data is version 1.
     */
    fun parse(aData: ByteArray) {
        val reader = BigEndianReader(aData)
        val version = reader.readInt()
        reader.readInt()
        reader.readInt()
        if(version == 0x01) {
            bound.min.x = reader.readInt()
            bound.min.y = reader.readInt()
            bound.max.x = reader.readInt()
            bound.max.y = reader.readInt()
            this.minLevel = reader.readInt()
            this.maxLevel = reader.readInt()
            this.linkType = reader.readInt()
            this.lane = reader.readInt()
            reader.readInt()
        }
    }
}
