/*
 * Describes one lane with seven byte-sized attributes and lets it travel through an Android
 * Parcel. writeToParcel writes the fields in a fixed order, and LaneInfoCreator reads them back in
 * that same order to rebuild an equal instance. equals and hashCode both cover all seven bytes.
 */
package com.brisavik.knsdk.route

import android.os.Parcel
import android.os.Parcelable

class LaneInfo(
    val turnType: Byte,
    val pocketType: Byte,
    val busType: Byte,
    val facilityType: Byte,
    val highlightType: Byte,
    val suggest: Byte,
    val colorType: Byte
) : Parcelable {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is LaneInfo) return false
        if (turnType != o.turnType) return false
        if (pocketType != o.pocketType) return false
        if (busType != o.busType) return false
        if (facilityType != o.facilityType) return false
        if (highlightType != o.highlightType) return false
        if (suggest != o.suggest) return false
        if (colorType != o.colorType) return false
        return true
    }

    /**
     * Combines all seven bytes with the multiply-by-31 chain, in the same field order that equals
     * checks, so equal lanes get equal hashes.
     */
    override fun hashCode(): Int {
        var result: Int = turnType.toInt()
        result = 31 * result + pocketType.toInt()
        result = 31 * result + busType.toInt()
        result = 31 * result + facilityType.toInt()
        result = 31 * result + highlightType.toInt()
        result = 31 * result + suggest.toInt()
        result = 31 * result + colorType.toInt()
        return result
    }

    override fun toString(): String {
        return "KNRoute_Lane(turnType=$turnType, pocketType=$pocketType, busType=$busType, facilityType=$facilityType, highlightType=$highlightType, suggest=$suggest, colorType=$colorType)"
    }

    /**
     * This write order must match createFromParcel exactly. Adding, dropping or swapping a field
     * on only one side would shift every value read after it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(turnType)
        parcel.writeByte(pocketType)
        parcel.writeByte(busType)
        parcel.writeByte(facilityType)
        parcel.writeByte(highlightType)
        parcel.writeByte(suggest)
        parcel.writeByte(colorType)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class LaneInfoCreator : Parcelable.Creator<LaneInfo?> {
        override fun createFromParcel(parcel: Parcel): LaneInfo {
            val turnType: Byte = parcel.readByte()
            val pocketType: Byte = parcel.readByte()
            val busType: Byte = parcel.readByte()
            val facilityType: Byte = parcel.readByte()
            val highlightType: Byte = parcel.readByte()
            val suggest: Byte = parcel.readByte()
            val colorType: Byte = parcel.readByte()
            return LaneInfo(turnType, pocketType, busType, facilityType, highlightType, suggest, colorType)
        }

        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator expects.
         */
        override fun newArray(size: Int): Array<LaneInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: LaneInfoCreator = LaneInfoCreator()
    }
}
