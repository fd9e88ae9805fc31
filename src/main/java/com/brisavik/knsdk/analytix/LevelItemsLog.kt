package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.download2.BinaryWriter

internal class LevelItemsLog internal constructor(
    internal val levelItems: Pair<Int, Float>,
    internal val distance: Long,
    internal val tranId: String,
    internal val flag: Byte,
) : AnalytixLog("PI004", "V3") {
    override fun write(writer: BinaryWriter) {
        writer.writeString(code)
        writer.writeString(version)
        writer.writeLong(timestamp)
        // An int, then the float as raw bits, then flag straight to the buffer. distance appears
        // only in toString.
        writer.writeInt(levelItems.first)
        writer.writeInt(levelItems.second.toBits())
        writer.buffer.write(flag.toInt())
        writer.writeString(tranId)
    }

    override fun toString(): String {
        return "${levelItems.first}, ${levelItems.second}, $distance, $tranId"
    }
}
