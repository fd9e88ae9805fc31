package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.download2.BinaryWriter

internal class LocationLog internal constructor(
    internal val latitude: Float,
    internal val longitude: Float,
    internal val time: Long,
    internal val tranId: String,
) : AnalytixLog("PI005", "V3") {
    override fun write(writer: BinaryWriter) {
        writer.writeString(code)
        writer.writeString(version)
        writer.writeLong(timestamp)
        // Coordinates go out as float bits. time appears only in toString, and the record carries
        // the creation timestamp instead.
        writer.writeInt(latitude.toBits())
        writer.writeInt(longitude.toBits())
        writer.writeString(tranId)
    }

    override fun toString(): String {
        return "$latitude, $longitude, $time, $tranId"
    }
}
