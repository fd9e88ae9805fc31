/*
 * Finds the minimum or maximum of a FloatArray over strided indices, as extensions plus forwarders
 * in FloatArrayUtils.
 */
package com.brisavik.knsdk.codec

/**
 * Reads indices start, start+step, and so on below end, and step must be positive. For example,
 * start 1, end 6 and step 2 read 1, 3 and 5. Index start is read even when start >= end.
 */
fun FloatArray.minInRange(start: Int, end: Int, step: Int) : Float {
    var min = this[start];
    for (i in start+step until end step step) {
        if (min > this[i]) {
            min = this[i]
        }
    }
    return min
}

fun FloatArray.maxInRange(start: Int, end: Int, step: Int) : Float {
    var max = this[start]
    for (i in start+step until end step step) {
        if (max < this[i]) {
            max = this[i]
        }
    }
    return max
}

object FloatArrayUtils {
    fun minInRange(aArray: FloatArray, start: Int, end: Int, step: Int) = aArray.minInRange(start, end, step)
    fun maxInRange(aArray: FloatArray, start: Int, end: Int, step: Int) = aArray.maxInRange(start, end, step)
}
