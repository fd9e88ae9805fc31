/*
 * Holds freight avoidance settings: U-turn avoidance, the avoided lane count, water-protection
 * avoidance and the city-restriction car type. They are written and read in that order.
 */
package com.brisavik.knsdk.trip.knrouteconfiguration

import com.brisavik.knsdk.KNFreightCarType
import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.protocol.KNSerializable
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter

class KNRouteConfiguration_FreightOption(
    aAvoidUTurn: Boolean = false,
    aAvoidLaneCnt: Int = 0,
    aAvoidWaterProtection: Boolean = false,
    aAvoidCityRestriction: KNFreightCarType = KNFreightCarType.KNFreightCarType_NotFreight
) :
    KNSerializable {
    var avoidUTurn: Boolean = aAvoidUTurn
        private set
    var avoidLaneCnt: Int = aAvoidLaneCnt
        private set
    var avoidWaterProtection: Boolean = aAvoidWaterProtection
        private set
    var avoidCityRestriction: KNFreightCarType = aAvoidCityRestriction
        private set

    /**
     * Reads in the same order that serialize writes and always returns true. KNRouteConfiguration
     * reads these same fields inline in that order and passes them to the constructor instead of
     * calling this method.
     */
    override fun deSerialize(aBr: BigEndianReader) = run {
        avoidUTurn = toBoolean(aBr.readByte())
        avoidLaneCnt = aBr.readInt()
        avoidWaterProtection = toBoolean(aBr.readByte())
        // An unknown code falls back to KNFreightCarType_NotFreight, which is also the constructor
        // default.
        avoidCityRestriction = aBr.readInt().let { value -> KNFreightCarType.values().firstOrNull { it.value == value } }
            ?: KNFreightCarType.KNFreightCarType_NotFreight
        true
    }

    override fun serialize(aBw: BinaryWriter) {
        aBw.writeBoolean(avoidUTurn)
        aBw.writeInt(avoidLaneCnt)
        aBw.writeBoolean(avoidWaterProtection)
        aBw.writeInt(avoidCityRestriction.value)
    }
}
