/*
 * Serializes a ThermalItems summary as log PI003 version V3. Unlike the other messages, it writes
 * no timestamp after the version, and the two levels go straight into writer.buffer as single
 * bytes.
 */
package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.download2.BinaryWriter

internal class ThermalReportMessage(val thermalItems: ThermalItems, val tranId: String) :
    AnalytixLog("PI003", "V3") {

    override fun write(writer: BinaryWriter) {
        writer.apply {
            writeString(code)
            writeString(version)

            // DATA
            writeLong(thermalItems.startTime)
            writeLong(thermalItems.endTime)
            writeInt(thermalItems.count)
            // Low level precedes high level, the reverse of the ThermalItems field order, so a
            // reader must expect this order.
            writer.buffer.write(thermalItems.lowLevel.toInt())
            writer.buffer.write(thermalItems.highLevel.toInt())
            writeInt(thermalItems.state.value)
            writeString(tranId)
        }
    }

    override fun toString(): String {
        return "${thermalItems.state}, ${thermalItems.count}, $tranId"
    }
}
