/*
 * Value type for a parking level id with its scale range. Equality and hashing cover all three
 * fields, unlike default identity equality.
 */
package com.brisavik.knsdk.camera

class ParkingLogicalLevel internal constructor(
        val minScale: Float,
        val maxScale: Float,
        val parkingLevelId: Int,
) {
    override fun hashCode(): Int {
        var result = parkingLevelId.hashCode()
        result = 31 * result + minScale.hashCode()
        result = 31 * result + maxScale.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParkingLogicalLevel) return false
        if (parkingLevelId != other.parkingLevelId) return false
        // Float.compareTo treats NaN as equal to NaN and tells -0.0 apart from 0.0, matching the
        // bit-based Float hashCode used above.
        if (minScale.compareTo(other.minScale) != 0) return false
        return maxScale.compareTo(other.maxScale) == 0
    }

    override fun toString(): String {
        return "KNParkingLogicalLevel(" +
                "id=$parkingLevelId, " +
                "minScale=$minScale, " +
                "maxScale=$maxScale)"
    }
}
