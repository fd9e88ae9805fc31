/*
 * Serves an in-memory byte array to Android media APIs as a MediaDataSource; close has nothing to
 * release.
 */
package com.brisavik.knsdk.download2

import android.media.MediaDataSource
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.M)
internal class ByteArrayMediaDataSource(val source: ByteArray) : MediaDataSource() {

    override fun getSize(): Long = source.size.toLong()

    override fun readAt(position: Long, buffer: ByteArray?, offset: Int, size: Int): Int {
        if(position >= source.size)
            return -1

        var v_size: Int = size
        // Clamps the read at the end of the array: with 10 bytes, position 8 and size 4, only 2
        // bytes are copied.
        if((position + size).toInt() > source.size)
            v_size -= (position + size).toInt() - source.size

        System.arraycopy(source, position.toInt(), buffer, offset, v_size)
        return v_size
    }

    override fun close() {
        ;
    }
}
