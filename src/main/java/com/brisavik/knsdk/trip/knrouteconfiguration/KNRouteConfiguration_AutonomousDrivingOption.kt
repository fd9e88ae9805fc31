/*
 * Holds the autonomous-driving flag and oddId and writes and reads them in that order. It is
 * written last in a route configuration record.
 */
package com.brisavik.knsdk.trip.knrouteconfiguration

import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.protocol.KNSerializable
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter

class KNRouteConfiguration_AutonomousDrivingOption(
    aUseAutonomousDrivingLink: Boolean = false,
    aOddId: Int = -1
) : KNSerializable {
    var useAutonomousDrivingLink: Boolean = aUseAutonomousDrivingLink
        private set
    var oddId: Int = aOddId
        private set

    /**
     * Reads the flag byte, then the int, and always returns true.
     */
    override fun deSerialize(aBr: BigEndianReader) = run {
        useAutonomousDrivingLink = toBoolean(aBr.readByte())
        oddId = aBr.readInt()
        true
    }

    override fun serialize(aBw: BinaryWriter) {
        aBw.writeBoolean(useAutonomousDrivingLink)
        aBw.writeInt(oddId)
    }
}
