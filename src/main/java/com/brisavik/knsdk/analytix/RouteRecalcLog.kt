package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.download2.BinaryWriter

internal class RouteRecalcLog internal constructor(
    internal val transId: String,
    internal val beforeRouteTime: Long,
    internal val afterRouteTime: Long,
    internal val beforeType: Int,
    internal val beforeDrKey: String,
    internal val beforeDrId: Long,
    internal val afterDrId: String?,
    internal val afterType: Int,
    internal val afterDrKey: String,
    internal val afterDrTime: Long,
    internal val extraInfo: String?,
    internal val status: Int,
    internal val isRerouted: Boolean,
    internal val count: Int,
    internal val memo: String?,
) : AnalytixLog("PI100", "V1") {
    /**
     * Write order is the wire layout and differs from constructor order. afterRouteTime comes
     * before beforeRouteTime, near the end.
     */
    override fun write(writer: BinaryWriter) {
        writer.writeString(code)
        writer.writeString(version)
        writer.writeLong(timestamp)
        writer.writeString(transId)
        writer.writeInt(beforeType)
        writer.writeString(beforeDrKey)
        writer.writeLong(beforeDrId)

        // afterDrId and extraInfo may be null and go to writeString unchanged.
        writer.writeString(afterDrId)
        writer.writeInt(afterType)
        writer.writeString(afterDrKey)
        writer.writeLong(afterDrTime)

        writer.writeString(extraInfo)
        writer.writeInt(status)

        writer.writeLong(afterRouteTime)
        writer.writeLong(beforeRouteTime)
        writer.writeBoolean(isRerouted)
        writer.writeInt(count)
        writer.writeString(memo)
    }
}
