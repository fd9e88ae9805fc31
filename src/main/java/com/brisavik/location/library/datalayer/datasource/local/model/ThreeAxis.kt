/*
 * Stores a three-axis reading with a millisecond time, all zero by default. SensorData sets only
 * x, y and z, so msTime stays 0 there.
 */
package com.brisavik.location.library.datalayer.datasource.local.model

data class ThreeAxis(
    var msTime: Long = 0,
    var x: Double = 0.0,
    var y: Double = 0.0,
    var z: Double = 0.0
){
    override fun toString(): String {
        return "ThreeAxis(msTime=$msTime, x=$x, y=$y, z=$z)"
    }

    override fun hashCode(): Int {
        var result = msTime.hashCode()
        result = 31 * result + x.hashCode()
        result = 31 * result + y.hashCode()
        result = 31 * result + z.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThreeAxis) return false

        if (msTime != other.msTime) return false
        // compareTo treats ThreeAxis(x=0.0) and ThreeAxis(x=-0.0) as unequal and counts NaN as
        // equal to NaN. This matches the Double hashCode used above.
        if (x.compareTo(other.x) != 0) return false
        if (y.compareTo(other.y) != 0) return false
        if (z.compareTo(other.z) != 0) return false

        return true
    }
}
