/*
 * Defines a Parcelable floor record. writeToParcel emits the id, the name, a presence byte and,
 * only when position is set, its x and y; the Parcel constructor reads in that same order, so both
 * sides must change together.
 */
package com.brisavik.knsdk.floor

import android.os.Parcel
import android.os.Parcelable
import com.brisavik.knsdk.common.util.IntPoint

class FloorInfo(
    var floorId: Long = -1L,
    var floorName: String = "",
    var position: IntPoint? = null
) : Parcelable {
    constructor(parcel: Parcel) : this() {
        floorId = parcel.readLong()
        // A null string from the parcel becomes an empty name.
        floorName = parcel.readString() ?: ""
        val hasPosition = parcel.readByte() == 1.toByte()
        if (hasPosition) {
            position = IntPoint(parcel.readInt(), parcel.readInt())
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(floorId)
        parcel.writeString(floorName)
        val point = position
        if (point != null) {
            parcel.writeByte(1)
            parcel.writeInt(point.x)
            parcel.writeInt(point.y)
        } else {
            // The reader always consumes this flag byte
            parcel.writeByte(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild FloorInfo objects and arrays.
     */
    companion object CREATOR : Parcelable.Creator<FloorInfo> {
        override fun createFromParcel(parcel: Parcel): FloorInfo {
            return FloorInfo(parcel)
        }

        override fun newArray(size: Int): Array<FloorInfo?> {
            return arrayOfNulls(size)
        }
    }
}
