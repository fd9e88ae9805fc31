/*
 * Parses the geocode data header from a big-endian byte array. The header holds the covered
 * rectangle, the mesh cell width and height, the number of mesh columns and a scale, and
 * position-to-mesh lookups read these fields.
 */
package com.brisavik.knsdk.geocode

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader

class GeocodeCoverage {
    lateinit var coverage: MBR
    var meshWidth = 0
    var meshHeight = 0
    var meshColumns = 0
    var scale = 0f

    fun parse(aData: ByteArray): Boolean {
        val reader = BigEndianReader(aData)
        // The leading int must be 1. Any other value returns false before any field is set, which
        // leaves the lateinit coverage uninitialized.
        if (reader.readInt().apply { if (this != 1) return false } == 1) {
            coverage = MBR(
                IntPoint(reader.readInt(), reader.readInt()),
                IntPoint(reader.readInt(), reader.readInt())
            )
            meshWidth = reader.readInt()
            meshHeight = reader.readInt()
            // One int between the height and the column count is read and discarded so that the
            // later fields stay aligned.
            reader.readInt()
            meshColumns = reader.readInt()
            scale = reader.readInt().toFloat()
            return true
        }
        return false
    }
}
