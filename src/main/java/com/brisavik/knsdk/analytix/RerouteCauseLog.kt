package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.download2.BinaryWriter

/**
 * tranId is mutable, and write reads whatever value it holds at flush time.
 */
internal class RerouteCauseLog constructor(
    internal val cause: String,
    internal var tranId: String,
) : AnalytixLog("PI006", "V3") {
    override fun write(writer: BinaryWriter) {
        writer.writeString(code)
        writer.writeString(version)
        writer.writeLong(timestamp)
        writer.writeString(cause)
        writer.writeString(tranId)
    }
}
