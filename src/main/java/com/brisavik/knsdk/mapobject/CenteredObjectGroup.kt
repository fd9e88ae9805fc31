/*
 * Decodes polygon areas around a fixed center from a big-endian byte block. The only way to
 * replace the object list is through loadObjects.
 */
package com.brisavik.knsdk.mapobject

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.polygon.PolygonArea

class CenteredObjectGroup(val center: IntPoint) {
    var objects : List<PolygonArea> = emptyList()
        private set

    /**
     * Null or empty data, a first int other than 1, or a count of zero or less all return early
     * and leave objects as it was.
     */
    fun loadObjects(scale: Float, objectBHeader: ByteArray?) {

        objectBHeader?.also { nnData ->
            if (nnData.isEmpty()) {
                return
            }

            val reader = BigEndianReader(nnData)

            val sign = reader.readInt()
            if (sign != 1) {
                return
            }

            val countObject = reader.readInt()
            if (countObject <= 0) {
                return
            }

            val objList = mutableListOf<PolygonArea>().apply {
                for (idxObj in 0 until countObject) {
                    val polygonArea = PolygonArea()
                    // Each decodeShape call reads from the shared reader, so shapes must be
                    // decoded in stream order. Shapes that fail are dropped.
                    val success = polygonArea.decodeShape(reader, scale, center)

                    if (success) {
                        this.add(polygonArea)
                    }
                }
            }

            // If no shape decodes, the previous objects stay in place and are not cleared. The
            // list is copied into objects before the builder is cleared.
            if (objList.size > 0) {
                objects = objList.toList()
                objList.clear()
            }
        }
    }
}
