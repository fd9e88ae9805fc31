package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.download2.BinaryWriter

internal class FtItemsLog internal constructor(
    internal val ftItems: FtItem,
    internal val distance: Long,
    internal val tranId: String,
) : AnalytixLog("PI002", "V3") {
    override fun write(writer: BinaryWriter) {
        writer.writeString(code)
        writer.writeString(version)
        writer.writeLong(timestamp)
        // The float goes out as raw IEEE 754 bits. distance is not written and appears only in
        // toString.
        writer.writeInt(ftItems.value.toBits())
        writer.buffer.write(ftItems.level.toInt())
        writer.writeString(tranId)
    }

    override fun toString(): String {
        return "${ftItems.value}, $distance, $tranId"
    }
}
