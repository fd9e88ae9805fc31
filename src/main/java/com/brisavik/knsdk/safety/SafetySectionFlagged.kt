/*
 * Decodes a section that has a code and an enabled flag, after the parent's fields, from one of
 * two layouts. A raw record holds a short code and a flag byte. The form written by serialize
 * holds an Int code and a flag.
 */
package com.brisavik.knsdk.safety

import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.util.IndexedIntPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter

open class SafetySectionFlagged : SafetyPoint {

    var code: Int = -1
    var enabled: Boolean = false

    /**
     * Builds an instance with -1 fields at the origin location, so that deSerialize can fill it.
     */
    constructor() : super(
        -1,
        -1,
        -1,
        IndexedIntPoint(0, IntPoint(0, 0))
    ) {
    }

    constructor(
        distance: Int,
        timestamp: Long,
        index: Int,
        location: IndexedIntPoint,
        reader: BigEndianReader
    ) :
            super(distance, timestamp, index, location) {
        val code = reader.readShort()
        val enabled = reader.readByte()
        this.code = code.toInt()
        // In the raw record a zero byte marks the section as enabled
        this.enabled = enabled.toInt() == 0
    }

    override fun deSerialize(reader: BigEndianReader): Boolean {
        super.deSerialize(reader)

        // Reads the code as an Int to match serialize, not as the short used by the raw record.
        code = reader.readInt()
        enabled = toBoolean(reader.readByte())
        return true
    }

    override fun serialize(writer: BinaryWriter) {
        super.serialize(writer)
        writer.writeInt(code)
        writer.writeBoolean(enabled)
    }

    override val type: Int
        get() = 3
}
