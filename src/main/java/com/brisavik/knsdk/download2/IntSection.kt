/*
 * Holds a mutable integer range with a start and an end.
 */
package com.brisavik.knsdk.download2

data class IntSection(var from: Int, var to: Int) {
    /** Sections along a route order by where they begin. */
    val order get() = from

    /**
     * Both ends must match, so two sections with the same start are unequal yet tie on order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntSection) return false

        if (from != other.from) return false
        if (to != other.to) return false

        return true
    }

    override fun hashCode(): Int {
        var result = from
        result = 31 * result + to
        return result
    }


}
