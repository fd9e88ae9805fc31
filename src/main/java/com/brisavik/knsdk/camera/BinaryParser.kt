/*
 * Base for binary decoders; parseBytes wraps raw bytes in a BigEndianReader and delegates to
 * parseReader.
 */
package com.brisavik.knsdk.camera

import com.brisavik.knsdk.download2.BigEndianReader

internal abstract class BinaryParser<T> {
    abstract fun parseReader(br: BigEndianReader) : T

    fun parseBytes(dataStream: ByteArray) = parseReader(BigEndianReader(dataStream))
}
