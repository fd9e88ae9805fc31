/*
 * Pairs two IntPoint values as a directed line. Equality and hash depend on both ends in order, so
 * a line with start and end swapped is a different key.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.util.IntPoint

data class IntLine(var start: IntPoint, var end: IntPoint) {
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is IntLine)
            return false
        if (start != other.start)
            return false
        if (end != other.end)
            return false
        return true
    }

    override fun hashCode(): Int {
        // Because start and end are var, changing either one while the line sits in a hash
        // collection changes its hash.
        return start.hashCode() * 0x1F + end.hashCode()
    }
}
