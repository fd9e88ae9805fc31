package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.download2.BinaryWriter

internal class FailLog internal constructor(internal val cause: String, private val transId: String) : AnalytixLog("FI002", "V1") {
    /**
     * Layout is code, version, timestamp, cause, then transId.
     */
    override fun write(writer: BinaryWriter) {
        super.write(writer)
        writer.writeLong(timestamp)
        writer.writeString(cause)
        writer.writeString(transId)
    }
}
