/*
 * Holds vehicle settings for route requests and writes and reads them as a binary record in a
 * fixed field order. serialize writes car type, fuel and usage as single bytes, the hipass flag,
 * four size ints and a presence flag for the freight option. The freight option's fields follow
 * only if that flag is set, and the autonomous-driving option always comes last. deSerialize must
 * read in exactly that order, and enum codes it does not recognise fall back to the constructor
 * defaults.
 */
package com.brisavik.knsdk.trip.knrouteconfiguration

import com.brisavik.knsdk.KNCarFuel
import com.brisavik.knsdk.KNCarType
import com.brisavik.knsdk.KNCarUsage
import com.brisavik.knsdk.KNFreightCarType
import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.protocol.KNSerializable
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter

class KNRouteConfiguration(
    aCarType: KNCarType = KNCarType.KNCarType_1,
    aFuel: KNCarFuel = KNCarFuel.KNCarFuel_Gasoline,
    aUseHipass: Boolean = false,
    aUsage: KNCarUsage = KNCarUsage.KNCarUsage_Default,
    aCarWidth: Int = -1,
    aCarHeight: Int = -1,
    aCarLength: Int = -1,
    aCarWeight: Int = -1,
    aFreightOption: KNRouteConfiguration_FreightOption? = null,
    aAutonomousDrivingOption: KNRouteConfiguration_AutonomousDrivingOption = KNRouteConfiguration_AutonomousDrivingOption()
) :
    KNSerializable {
    /**
     * The property getter gets a different JVM name so that it does not clash with the explicit
     * getCarType() method below.
     */
    @get:JvmName("carTypeValue")
    var carType: KNCarType = aCarType
        private set

    fun getCarType() = carType
    var fuel: KNCarFuel = aFuel
        private set
    var useHipass: Boolean = aUseHipass
        private set
    var usage: KNCarUsage = aUsage
        private set
    var carWidth: Int = aCarWidth
        private set
    var carHeight: Int = aCarHeight
        private set
    var carLength: Int = aCarLength
        private set
    var carWeight: Int = aCarWeight
        private set
    var freightOption: KNRouteConfiguration_FreightOption? = aFreightOption
        private set
    var autonomousDrivingOption: KNRouteConfiguration_AutonomousDrivingOption =
        aAutonomousDrivingOption
        private set

    /**
     * Reads the same sequence that serialize writes and always returns true; a misaligned stream
     * shifts every later field.
     */
    override fun deSerialize(aBr: BigEndianReader) = run {
        carType =
            aBr.readByte().toInt().let { value -> KNCarType.values().firstOrNull { it.value == value } }
                ?: KNCarType.KNCarType_1
        fuel = aBr.readByte().toInt().let { value -> KNCarFuel.values().firstOrNull { it.value == value } }
            ?: KNCarFuel.KNCarFuel_Gasoline
        useHipass = toBoolean(aBr.readByte())
        usage = aBr.readByte().toInt().let { value -> KNCarUsage.values().firstOrNull { it.value == value } }
            ?: KNCarUsage.KNCarUsage_Default
        carWidth = aBr.readInt()
        carHeight = aBr.readInt()
        carLength = aBr.readInt()
        carWeight = aBr.readInt()

        // When the flag is false, freightOption keeps whatever value it already held rather than
        // being reset to null.
        val hasFreightOption = toBoolean(aBr.readByte())
        if (hasFreightOption) {
            // Arguments are evaluated left to right, which matches the order the freight fields
            // are written.
            freightOption = KNRouteConfiguration_FreightOption(
                toBoolean(aBr.readByte()), aBr.readInt(),
                toBoolean(aBr.readByte()),
                aBr.readInt().let { value -> KNFreightCarType.values().firstOrNull { it.value == value } }
                    ?: KNFreightCarType.KNFreightCarType_NotFreight
            )
        }
        // A new option object is created and then filled from the stream, replacing the previous
        // one.
        autonomousDrivingOption = KNRouteConfiguration_AutonomousDrivingOption()
        autonomousDrivingOption.deSerialize(aBr)
        true
    }

    override fun serialize(aBw: BinaryWriter) {
        // toByte keeps only the low 8 bits, so for example a value of 300 is written as 44.
        aBw.buffer.write(carType.value.toByte().toInt())
        aBw.buffer.write(fuel.value.toByte().toInt())
        aBw.writeBoolean(useHipass)
        aBw.buffer.write(usage.value.toByte().toInt())
        aBw.writeInt(carWidth)
        aBw.writeInt(carHeight)
        aBw.writeInt(carLength)
        aBw.writeInt(carWeight)

        aBw.writeBoolean(freightOption != null)
        freightOption?.let {
            aBw.writeBoolean(it.avoidUTurn)
            aBw.writeInt(it.avoidLaneCnt)
            aBw.writeBoolean(it.avoidWaterProtection)

            // The freight car type is written as a full int, matching the readInt used when
            // reading it back.
            aBw.writeInt(it.avoidCityRestriction.value)
        }

        autonomousDrivingOption.serialize(aBw)
    }
}
