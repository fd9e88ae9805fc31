package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.download2.BinaryWriter

internal class ConnectionStatsLog internal constructor(
    internal val beforeDistance: Long,
    internal val beforeTime: Long,
    internal val afterDistance: Long,
    internal val afterTime: Long,
    internal val connectTime: Long,
    internal val responseTime: Long,
    internal val totalTime: Long,
) : AnalytixLog("FI005", "V1") {
    /**
     * Seven longs follow the timestamp in constructor order, and there are no strings in the body.
     */
    override fun write(writer: BinaryWriter) {
        super.write(writer)
        writer.writeLong(timestamp)
        writer.writeLong(beforeDistance)
        writer.writeLong(beforeTime)
        writer.writeLong(afterDistance)
        writer.writeLong(afterTime)
        writer.writeLong(connectTime)
        writer.writeLong(responseTime)
        writer.writeLong(totalTime)
    }
}
