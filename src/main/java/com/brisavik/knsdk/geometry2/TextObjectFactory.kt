/*
 * Builds TextObject labels from a sequential big-endian byte stream and scales their coordinates
 * into map space. createTextObject chooses one of four readers by text type. Each reader consumes
 * exactly one record, so the reader must start at a record boundary and ends at the next one.
 * Int-positioned types read absolute ints relative to mapCenter, and center-of types read short
 * offsets from relativeCenter. The detail variants first read a long POI id and a float score.
 */
package com.brisavik.knsdk.geometry2

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.knmapobject.KNMapLayerObjectTextType
import com.brisavik.knsdk.mapgeometry.TextObject

class TextObjectFactory(val scale: Float,
                        val mapCenter: IntPoint,
                        val relativeCenter: IntPoint) {
    /**
     * Any type other than the four handled here throws a RuntimeException without reading any
     * bytes.
     */
    fun createTextObject(objectType: KNMapLayerObjectTextType, byteReader: BigEndianReader): TextObject {
        when (objectType) {
            KNMapLayerObjectTextType.IntText            -> return createIntText(byteReader)
            KNMapLayerObjectTextType.CenterOfText       -> return createCenterOfText(byteReader)
            KNMapLayerObjectTextType.DetailInfoText     -> return createDetailInfoText(byteReader)
            KNMapLayerObjectTextType.DetailInfoCenterOfText -> return createDetailInfoCenterOfText(byteReader)
            else -> throw RuntimeException("Unsupported type")
        }
    }

    private fun createIntText(byteReader: BigEndianReader): TextObject {
        val textObject = TextObject()

        // The absolute int has mapCenter times the integer part of scale removed, then is divided
        // by scale: raw 1000, mapCenter.x 100 and scale 2 give (1000 - 200) / 2 = 400.
        val x = (byteReader.readInt() - mapCenter.x * scale.toInt()) / scale
        val y = (byteReader.readInt() - mapCenter.y * scale.toInt()) / scale
        val position = FloatPoint(x, y)

        // Lines follow as one count byte, then a length byte and that many string bytes for each
        // line, stored in the array in stream order.
        val linesCount = byteReader.readByte()
        val lines = Array<String?>(linesCount.toInt()) {
            val length = byteReader.readByte()
            byteReader.readString(length.toInt())
        }

        textObject.position = position
        textObject.lines = lines
        return textObject
    }

    private fun createCenterOfText(byteReader: BigEndianReader): TextObject {
        val textObject = TextObject()

        // Short offsets, divided by scale, are subtracted from relativeCenter, so a positive offset
        // moves toward smaller coordinates. E.g. relativeCenter.x 50, offset 10, scale 2 gives 45.
        val x = relativeCenter.x - byteReader.readShort() / scale
        val y = relativeCenter.y - byteReader.readShort() / scale
        val position = FloatPoint(x, y)

        val linesCount = byteReader.readByte()
        val lines = Array<String?>(linesCount.toInt()) {
            val length = byteReader.readByte()
            byteReader.readString(length.toInt())
        }

        textObject.position = position
        textObject.lines = lines

        return textObject
    }

    private fun createDetailInfoText(byteReader: BigEndianReader): TextObject {
        val textObject = TextObject()

        // Detail records carry the POI id and score ahead of the position, so these two reads must
        // stay before the coordinate reads.
        val poiId = byteReader.readLong()
        val score = byteReader.readFloat()
        val x = (byteReader.readInt() - mapCenter.x * scale.toInt()) / scale
        val y = (byteReader.readInt() - mapCenter.y * scale.toInt()) / scale
        val position = FloatPoint(x, y)

        val linesCount = byteReader.readByte()
        val lines = Array<String?>(linesCount.toInt()) {
            val length = byteReader.readByte()
            byteReader.readString(length.toInt())
        }

        textObject.position = position
        textObject.lines = lines
        textObject.poiId = poiId
        textObject.score = score

        return textObject
    }

    private fun createDetailInfoCenterOfText(byteReader: BigEndianReader): TextObject {
        val textObject = TextObject()

        val poiId = byteReader.readLong()
        val score = byteReader.readFloat()
        // This uses the same short-offset rule as the plain center-of record, applied after the
        // POI id and score.
        val x = relativeCenter.x - byteReader.readShort() / scale
        val y = relativeCenter.y - byteReader.readShort() / scale
        val position = FloatPoint(x, y)

        val linesCount = byteReader.readByte()
        val lines = Array<String?>(linesCount.toInt()) {
            val length = byteReader.readByte()
            byteReader.readString(length.toInt())
        }

        textObject.position = position
        textObject.lines = lines
        textObject.poiId = poiId
        textObject.score = score

        return textObject
    }

    companion object Placeholder
}
