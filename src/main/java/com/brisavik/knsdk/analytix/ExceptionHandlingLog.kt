package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.common.network.analytixlog.KNExceptionHandlingType
import com.brisavik.knsdk.download2.BinaryWriter

internal class ExceptionHandlingLog internal constructor(internal val cause: KNExceptionHandlingType,
                                                         internal val infoByCause: String,
                                                         internal val transId: String) : AnalytixLog("FI000", "V3") {
    /**
     * Same layout as RouteDisplayFailLog under code FI000: header, timestamp, cause value, info
     * string, then transId.
     */
    override fun write(writer: BinaryWriter) {
        writer.writeString(code)
        writer.writeString(version)
        writer.writeLong(timestamp)
        writer.writeInt(cause.value)
        writer.writeString(infoByCause)
        writer.writeString(transId)
    }
}
