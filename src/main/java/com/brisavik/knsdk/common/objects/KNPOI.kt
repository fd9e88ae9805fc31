/*
 * Models a point of interest with a name, an integer position, a one-character RP flag code and
 * optional indoor floor data, and moves it between JSON, Android parcels and a big-endian binary
 * stream. parseRpFlag turns an RP flag code into combined KNPOIRPFlagType bits. setRpFlagType and
 * resetRpFlagType edit those bits with OR or AND-NOT, and formatRpFlag turns them back into a
 * code. writeToParcel and the Parcel constructor must write and read fields in the same order, and
 * so must serialize and deSerialize.
 */
package com.brisavik.knsdk.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.protocol.KNSerializable
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.floor.FloorInfo
import com.brisavik.knsdk.floor.HashCombiner
import kotlin.experimental.and
import kotlin.experimental.inv
import kotlin.experimental.or
import org.json.JSONObject

/**
 * Instances are mutable through setters, the RP flag methods and deSerialize, and hashCode depends
 * on mutable fields, so a POI must not change while it is a key in a hashed collection.
 */
class KNPOI : Parcelable, KNSerializable {
    var name: String = ""
        internal set
    var pos: IntPoint = IntPoint()
        internal set
    /**
     * The default "*" is not in parseRpFlag's table, so it decodes to 0 (no flags).
     */
    var rpFlag: String = "*"
        private set
    var destinationType: KNPOIDestinationType = KNPOIDestinationType.KNPOIDestinationType_Destination
    var indoorInfo: FloorInfo?= null
    var linkFilterType: KNPOILinkFilterType = KNPOILinkFilterType.KNPOILinkFilterType_None
    /**
     * Stays -1 unless it is copied, unparcelled or deserialized; it takes part in equals and
     * hashCode.
     */
    internal var linkId: Long = -1L

    var poiId: String? = null
        private set

    var address: String? = null
        private set

    constructor()

    /**
     * A null aRpFlag falls back to "*"; destinationType is always Destination and linkId is always
     * -1 here.
     */
    constructor(
        aName: String,
        aX: Int,
        aY: Int,
        aAddress: String? = null,
        aPoiId: String? = null,
        aRpFlag: String? = null,
        aIndoorInfo: FloorInfo? = null,
        aLinkFilterType: KNPOILinkFilterType = KNPOILinkFilterType.KNPOILinkFilterType_None
    ) {
        name = aName
        pos = IntPoint(aX, aY)
        address = aAddress
        poiId = aPoiId

        if (aRpFlag == null) {
            rpFlag = "*"
        } else {
            rpFlag = aRpFlag
        }

        indoorInfo = aIndoorInfo
        destinationType = KNPOIDestinationType.KNPOIDestinationType_Destination
        linkId = -1L
        linkFilterType = aLinkFilterType
    }

    /**
     * Leaves every optional argument at its default, so address and poiId are null and rpFlag is
     * "*".
     */
    constructor(name: String, aPos: IntPoint) : this(name, aPos.x, aPos.y)

    /**
     * org.json's optString and optInt give "" and 0 for missing keys, so an entry without "rpflag"
     * gets rpFlag "" rather than "*"; both decode to 0. Address, indoorInfo and the type fields
     * keep their defaults.
     */
    constructor(dic: JSONObject) {
        name = dic.optString("name")
        pos = IntPoint(dic.optInt("x"), dic.optInt("y"))
        rpFlag = dic.optString("rpflag")
        poiId = dic.optString("pos_id")
    }

    /**
     * Decodes the current code to bits, ORs the flag in and re-encodes. For example, rpFlag "H"
     * decodes to MP; adding Facility gives the MP-or-Facility byte that the "P" entry is built
     * from, so rpFlag becomes "P". Returns this so calls can be chained.
     */
    fun setRpFlagType(aRgFlagType: KNPOIRPFlagType) : KNPOI {
        KNLog("====> RPFlag 속성 부여 : From $rpFlag")
        var rpflagType: Byte = parseRpFlag(rpFlag)
        rpflagType = rpflagType or aRgFlagType.value
        rpFlag = formatRpFlag(rpflagType)
        KNLog("====> RPFlag 속성 부여 : to $rpFlag")
        return this
    }

    /**
     * ANDs with the inverted flag bits, then re-encodes; for example, "P" minus MP leaves
     * Facility, which is written as "O". A code outside the table, such as "*", decodes to 0
     * first, so after either edit rpFlag is always a table code or "G".
     */
    fun resetRpFlagType(aRgFlagType: KNPOIRPFlagType) : KNPOI {
        KNLog("====> RPFlag 속성 제거 : From $rpFlag")
        var rpflagType: Byte = parseRpFlag(rpFlag)
        rpflagType = rpflagType and aRgFlagType.value.inv()
        rpFlag = formatRpFlag(rpflagType)
        KNLog("====> RPFlag 속성 제거 : to $rpFlag")
        return this
    }

    /**
     * pos gets its own IntPoint, so deSerialize writing into one POI's coordinates leaves the copy
     * unchanged. indoorInfo, however, is the same FloorInfo reference in both objects.
     */
    constructor(aPoi: KNPOI) {
        name = aPoi.name
        pos = IntPoint(aPoi.pos.x, aPoi.pos.y)
        address = aPoi.address
        poiId = aPoi.poiId
        rpFlag = aPoi.rpFlag
        indoorInfo = aPoi.indoorInfo
        destinationType = aPoi.destinationType
        linkId = aPoi.linkId
        linkFilterType = aPoi.linkFilterType
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KNPOI> = object : Parcelable.Creator<KNPOI> {
            // Rebuilds the POI through the Parcel constructor, which reads fields in the order
            // writeToParcel writes them.
            override fun createFromParcel(parcel: Parcel) = KNPOI(parcel)
            override fun newArray(size: Int) = arrayOfNulls<KNPOI>(size)
        }

        // Maps an RP flag code to its combined KNPOIRPFlagType bits; unknown codes give 0.
        fun parseRpFlag(value: String): Byte {
            return when (value) {
                "O" -> KNPOIRPFlagType.KNPOIRPFlagType_Facility.value
                "H" -> KNPOIRPFlagType.KNPOIRPFlagType_MP.value
                "P" -> (KNPOIRPFlagType.KNPOIRPFlagType_MP.value or KNPOIRPFlagType.KNPOIRPFlagType_Facility.value)
                "I" -> KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value
                "Q" -> (KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value or KNPOIRPFlagType.KNPOIRPFlagType_Facility.value)
                "J" -> (KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value or KNPOIRPFlagType.KNPOIRPFlagType_MP.value)
                "R" -> (KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value or KNPOIRPFlagType.KNPOIRPFlagType_MP.value or KNPOIRPFlagType.KNPOIRPFlagType_Facility.value)
                "8" -> KNPOIRPFlagType.KNPOIRPFlagType_Right.value
                "S" -> (KNPOIRPFlagType.KNPOIRPFlagType_Right.value or KNPOIRPFlagType.KNPOIRPFlagType_Facility.value)
                "D" -> (KNPOIRPFlagType.KNPOIRPFlagType_Right.value or KNPOIRPFlagType.KNPOIRPFlagType_MP.value)
                "T" -> (KNPOIRPFlagType.KNPOIRPFlagType_Right.value or KNPOIRPFlagType.KNPOIRPFlagType_MP.value or KNPOIRPFlagType.KNPOIRPFlagType_Facility.value)
                "A" -> (KNPOIRPFlagType.KNPOIRPFlagType_Right.value or KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value)
                "U" -> (KNPOIRPFlagType.KNPOIRPFlagType_Right.value or KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value or KNPOIRPFlagType.KNPOIRPFlagType_Facility.value)
                "F" -> (KNPOIRPFlagType.KNPOIRPFlagType_Right.value or KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value or KNPOIRPFlagType.KNPOIRPFlagType_MP.value)
                "W" -> (KNPOIRPFlagType.KNPOIRPFlagType_Right.value or KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value or KNPOIRPFlagType.KNPOIRPFlagType_MP.value or KNPOIRPFlagType.KNPOIRPFlagType_Facility.value)
                else -> 0.toByte()
            }
        }

        // Maps combined KNPOIRPFlagType bits back to an RP flag code; unmatched combinations give "G".
        fun formatRpFlag(type: Byte): String {
            return when (type) {
                KNPOIRPFlagType.KNPOIRPFlagType_Facility.value -> "O"
                KNPOIRPFlagType.KNPOIRPFlagType_MP.value -> "H"
                (KNPOIRPFlagType.KNPOIRPFlagType_MP.value or KNPOIRPFlagType.KNPOIRPFlagType_Facility.value) -> "P"
                KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value -> "I"
                (KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value or KNPOIRPFlagType.KNPOIRPFlagType_Facility.value) -> "Q"
                (KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value or KNPOIRPFlagType.KNPOIRPFlagType_MP.value) -> "J"
                (KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value or KNPOIRPFlagType.KNPOIRPFlagType_MP.value or KNPOIRPFlagType.KNPOIRPFlagType_Facility.value) -> "R"
                KNPOIRPFlagType.KNPOIRPFlagType_Right.value -> "8"
                (KNPOIRPFlagType.KNPOIRPFlagType_Right.value or KNPOIRPFlagType.KNPOIRPFlagType_Facility.value) -> "S"
                (KNPOIRPFlagType.KNPOIRPFlagType_Right.value or KNPOIRPFlagType.KNPOIRPFlagType_MP.value) -> "D"
                (KNPOIRPFlagType.KNPOIRPFlagType_Right.value or KNPOIRPFlagType.KNPOIRPFlagType_MP.value or KNPOIRPFlagType.KNPOIRPFlagType_Facility.value) -> "T"
                (KNPOIRPFlagType.KNPOIRPFlagType_Right.value or KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value) -> "A"
                (KNPOIRPFlagType.KNPOIRPFlagType_Right.value or KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value or KNPOIRPFlagType.KNPOIRPFlagType_Facility.value) -> "U"
                (KNPOIRPFlagType.KNPOIRPFlagType_Right.value or KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value or KNPOIRPFlagType.KNPOIRPFlagType_MP.value) -> "F"
                (KNPOIRPFlagType.KNPOIRPFlagType_Right.value or KNPOIRPFlagType.KNPOIRPFlagType_ExpWay.value or KNPOIRPFlagType.KNPOIRPFlagType_MP.value or KNPOIRPFlagType.KNPOIRPFlagType_Facility.value) -> "W"
                else -> "G"
            }
        }
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. A null address comes back as "",
     * a missing position as (0, 0), and an unknown destination value as Destination.
     */
    constructor(parcel: Parcel) {
        name = parcel.readString() ?: ""
        pos = parcel.readParcelable<IntPoint>(IntPoint::class.java.classLoader) ?: IntPoint(0, 0)
        poiId = parcel.readString()
        rpFlag = parcel.readString() ?: "*"
        indoorInfo = parcel.readParcelable(FloorInfo::class.java.classLoader)
        address = parcel.readString() ?: ""
        val destinationValue = parcel.readInt()
        destinationType = KNPOIDestinationType.values().find { it.value == destinationValue }
            ?: KNPOIDestinationType.KNPOIDestinationType_Destination
        linkId = parcel.readLong()
    }

    /**
     * The field order here is the contract with the Parcel constructor, so adding or reordering a
     * field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeParcelable(pos, flags)
        parcel.writeString(poiId)
        parcel.writeString(rpFlag)
        parcel.writeParcelable(indoorInfo, flags)
        parcel.writeString(address)
        parcel.writeInt(destinationType.value)
        parcel.writeLong(linkId)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "KNPOI(name=$name, pos=$pos, poiId=$poiId, rpFlag=$rpFlag, address=$address, destinationType=$destinationType)"
    }

    /**
     * Each string is read by first reading an Int and passing it to readString as the length. The
     * coordinates go into the existing pos object rather than a new one. Unknown destination or
     * link filter values fall back to Destination and None. The field order must mirror serialize,
     * and the method always returns true.
     */
    override fun deSerialize(aBr: BigEndianReader): Boolean {
        name = aBr.readString(aBr.readInt())
        pos.x = aBr.readInt()
        pos.y = aBr.readInt()
        poiId = aBr.readString(aBr.readInt())
        rpFlag = aBr.readString(aBr.readInt())

        // A presence byte says whether a floor block follows. Inside it, a second byte equal to 1
        // means an x/y pair follows; any other value means the position is null.
        indoorInfo = if (aBr.readByte().toBoolean()) {
            FloorInfo(
                floorId = aBr.readLong(),
                floorName = aBr.readString(aBr.readInt()),
                position = if (aBr.readByte().toInt() == 1) IntPoint(aBr.readInt(), aBr.readInt()) else null
            )
        } else {
            null
        }

        address = aBr.readString(aBr.readInt())
        val destinationValue = aBr.readInt()
        destinationType = KNPOIDestinationType.values().find { it.value == destinationValue } ?: KNPOIDestinationType.KNPOIDestinationType_Destination
        linkId = aBr.readLong()
        val linkFilterValue = aBr.readByte()
        linkFilterType = KNPOILinkFilterType.values().find { it.value == linkFilterValue } ?: KNPOILinkFilterType.KNPOILinkFilterType_None
        return true
    }

    /**
     * Writes name, coordinates, poiId, rpFlag, an optional floor block, address, destination
     * value, linkId and one link filter byte, in the sequence deSerialize reads them.
     */
    override fun serialize(aBw: BinaryWriter) {
        aBw.writeString(name)
        aBw.writeInt(pos.x)
        aBw.writeInt(pos.y)
        aBw.writeString(poiId)
        aBw.writeString(rpFlag)

        // Writes the nested presence markers that deSerialize reads: a boolean for the floor
        // block, then a raw byte 1 or 0 for its position.
        indoorInfo?.let {
            aBw.writeBoolean(true)
            aBw.writeLong(it.floorId)
            aBw.writeString(it.floorName)

            it.position?.let { pos ->
                aBw.buffer.write(1)
                aBw.writeInt(pos.x)
                aBw.writeInt(pos.y)
            } ?: run { aBw.buffer.write(0) }
        } ?: run { aBw.writeBoolean(false) }

        aBw.writeString(address)
        aBw.writeInt(destinationType.value)
        aBw.writeLong(linkId)
        // The link filter value goes out as a single byte, matching the single readByte in
        // deSerialize.
        aBw.buffer.write(linkFilterType.value.toInt())
    }

    /**
     * Compares name, pos, poiId, rpFlag, destinationType and linkId only. POIs that differ only in
     * address, indoorInfo or linkFilterType are therefore equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is KNPOI) {
            name == other.name && pos == other.pos && poiId == other.poiId && rpFlag == other.rpFlag &&
                    destinationType == other.destinationType && linkId == other.linkId
        } else false
    }

    /**
     * Hashes name, pos, poiId, rpFlag and linkId, all of which equals compares, so equal POIs
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode() * 31
        result = (pos.hashCode() + result) * 31
        result = (result + (poiId?.hashCode() ?: 0)) * 31
        result = HashCombiner.combine(rpFlag, result, 31)
        return linkId.hashCode() + result
    }
}
