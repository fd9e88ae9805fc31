/*
 * Ring buffer over a power-of-two array, with size being (tail - head) masked; for example, head
 * 30 and tail 2 give a size of 4.
 */
package com.brisavik.knsdk.download2

class CircularDeque<E> {
    var elements: Array<E?>
    var head: Int = 0
    var tail: Int = 0
    var mask: Int

    var overflow: EvictionListener<E>? = null

    val size: Int
        get() = (tail - head) and mask

    var lastRemovedIndex: Int = -1

    init {
        var x = 31
        x = x or (x ushr 1)
        x = x or (x ushr 2)
        x = x or (x ushr 4)
        x = x or (x ushr 8)
        x = x or (x ushr 16)
        // 31 is already all ones in binary, so the shifts leave it unchanged, which gives 32 slots
        // and a mask of 31.
        elements = arrayOfNulls<Any>(x + 1) as Array<E?>
        mask = elements.size - 1
    }
}
