package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.common.network.analytixlog.KNRouteDisplayFailType
import com.brisavik.knsdk.download2.BinaryWriter

internal class RouteDisplayFailLog internal constructor(
    internal val cause: KNRouteDisplayFailType,
    internal val infoByCause: String,
    internal val transId: String,
) : AnalytixLog("RI001", "V3") {
    /**
     * The header is written here and matches super.write plus the timestamp; cause is sent as its
     * numeric value.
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
