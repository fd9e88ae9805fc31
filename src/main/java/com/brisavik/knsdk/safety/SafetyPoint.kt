/*
 * Holds one typed safety point, with an indexed position and a binary form. The distance and
 * timestamp fields double as the safety id and the link id.
 */
package com.brisavik.knsdk.safety

import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.protocol.KNSerializable
import com.brisavik.knsdk.common.util.IndexedIntPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter

open class SafetyPoint(var distance: Int, var timestamp: Long, var index: Int, var location: IndexedIntPoint) : TypedSection, KNSerializable {
    /** The safety id is kept in distance and the link id in timestamp. */
    val safetyId get() = distance
    val linkId get() = timestamp

    override val type: Int
        get() = 1

    /**
     * Reads the index, the location index, x and y, then two flag-prefixed fields. A false flag
     * leaves the old distance or timestamp in place. Always returns true.
     */
    override fun deSerialize(aBr: BigEndianReader): Boolean {
        this.index = aBr.readInt()

        this.location = IndexedIntPoint(aBr.readInt(), IntPoint(aBr.readInt(), aBr.readInt()))

        if (aBr.readByte().toBoolean()) {
            this.distance = aBr.readInt()
        }

        if (aBr.readByte().toBoolean()) {
            this.timestamp = aBr.readLong()
        }

        return true
    }

    override fun serialize(aBw: BinaryWriter) {
        aBw.writeInt(this.index)
        aBw.writeInt(this.location.idx)
        aBw.writeInt(this.location.pos.x)
        aBw.writeInt(this.location.pos.y)

        // Both flags are always written as true, so deSerialize reads both values back.
        aBw.writeBoolean(true)
        aBw.writeInt(this.distance)

        aBw.writeBoolean(true)
        aBw.writeLong(this.timestamp)
    }
}
