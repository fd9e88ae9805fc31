package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.common.network.analytixlog.KNUIButtonType
import com.brisavik.knsdk.download2.BinaryWriter

internal class ButtonClickLog internal constructor(private val btnType: KNUIButtonType, private val transId: String) : AnalytixLog("FI001", "V1") {
    override fun write(writer: BinaryWriter) {
        // super writes code and version, then the timestamp, the button type value and transId
        // follow.
        super.write(writer)
        writer.writeLong(timestamp)
        writer.writeInt(btnType.value)
        writer.writeString(transId)
    }
}
