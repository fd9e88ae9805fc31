/*
 * Mutable double pair that the coordinate conversions fill as an output parameter. hashCode
 * combines the x and y hashes with factor 31.
 */
package com.brisavik.location.library.datalayer.repository.location.utils.extension

data class PointD(
    var x: Double = 0.0,
    var y: Double = 0.0
) {
    fun set(x: Double, y: Double) {
        this.x = x
        this.y = y
    }

    override fun hashCode(): Int {
        var result = x.hashCode()
        result = 31 * result + y.hashCode()
        return result
    }
}
