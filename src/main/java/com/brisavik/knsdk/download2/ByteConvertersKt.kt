/*
 * Converts between byte arrays and short or float arrays in the platform's native byte order. It
 * wraps or allocates a ByteBuffer and copies through a ShortBuffer or FloatBuffer view of it.
 * ByteConverters.toFloatArray only forwards to bytesToFloats.
 */
package com.brisavik.knsdk.download2

import java.nio.ByteBuffer
import java.nio.ByteOrder

fun ByteArray.bytesToFloats(): FloatArray {
    val native = ByteOrder.nativeOrder()
    if (size == 0)
        return floatArrayOf()
    val buffer = ByteBuffer.wrap(this)
    // The order must be set before asFloatBuffer is called, because a view takes the buffer's
    // order at the moment it is created.
    buffer.order(native)
    // Trailing bytes that do not fill a whole float are dropped: 10 bytes give 2 floats, and the
    // last 2 bytes are ignored.
    val floats = FloatArray(size shr 2)
    buffer.asFloatBuffer().get(floats, 0, floats.size)
    return floats
}

fun ByteArray.bytesToShorts(): ShortArray {
    val native = ByteOrder.nativeOrder()
    if (size == 0)
        return shortArrayOf()
    val buffer = ByteBuffer.wrap(this)
    buffer.order(native)
    val shorts = ShortArray(size shr 1)
    buffer.asShortBuffer().get(shorts, 0, shorts.size)
    return shorts
}

fun ShortArray.shortsToBytes(): ByteArray {
    val native = ByteOrder.nativeOrder()
    if (size == 0)
        return byteArrayOf()
    val buffer = ByteBuffer.allocate(size shl 1)
    buffer.order(native)
    buffer.asShortBuffer().put(this)
    // Returns the buffer's own backing array, which is exactly size shl 1 bytes long.
    return buffer.array()
}

fun FloatArray.floatsToBytes(): ByteArray {
    val native = ByteOrder.nativeOrder()
    if (size == 0)
        return byteArrayOf()
    val buffer = ByteBuffer.allocate(size shl 2)
    buffer.order(native)
    buffer.asFloatBuffer().put(this)
    return buffer.array()
}

object ByteConverters {
    fun toFloatArray(aBytes: ByteArray) = aBytes.bytesToFloats()
}
