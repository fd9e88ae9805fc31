/*
 * Reads one text layer from a big-endian stream into an OrderedLayerItem whose priority is the
 * given level. After a short header, the stream holds a count of blocks, and each block names a
 * language and a text type. For known types, TextObjectFactory reads a counted run of text objects
 * from the same reader. Unknown types are skipped by their byte size.
 */
package com.brisavik.knsdk.layerbuilder

import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.geometry2.TextObjectFactory
import com.brisavik.knsdk.layer2.OrderedLayerItem
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.knmapobject.KNMapLayerObjectTextType
import com.brisavik.knsdk.mapgeometry.MapObjectBase

import java.util.Locale

class TextObjectParser(
    val scale: Float,
    val mapCenter: IntPoint,
    val meshMbr: MBR,
    val level: Int
) {

    fun parse(byteReader: BigEndianReader): OrderedLayerItem {
        val orderedItem = OrderedLayerItem().also {
            it.index = byteReader.readInt()
            it.priority = level
        }
        // This is the offset of the mesh center from the map center. A mesh center of (1000, 2000)
        // with a map center of (900, 1500) gives (100, 500).
        val layerOffset = IntPoint(meshMbr.centerX() - mapCenter.x , meshMbr.centerY() - mapCenter.y)
        val textObjectFactory = TextObjectFactory(scale, mapCenter, layerOffset)

        // Steps past four bytes and then one more byte, so the next read lands on the block count.
        byteReader.skip(4)
        byteReader.readByte().toBoolean()
        val layersByLanguage = mutableMapOf<KNLanguageType, MutableList<MapObjectBase>>()
        val languages = byteReader.readInt()
        for (i in 0 until languages) {
            val code = byteReader.readBytes(2)
            val typeCode = byteReader.readByte()

            val type = when (typeCode.toInt()) {
                0 -> KNMapLayerObjectTextType.IntText
                1 -> KNMapLayerObjectTextType.CenterOfText
                10 -> KNMapLayerObjectTextType.DetailInfoText
                11 -> KNMapLayerObjectTextType.DetailInfoCenterOfText
                else -> KNMapLayerObjectTextType.Unknown
            }
            val textDataSize = byteReader.readInt()

            // Unknown types are skipped by their stated size, which keeps the reader aligned for
            // the next block. For known types, the reader advances only by what the factory reads.
            if (type == KNMapLayerObjectTextType.Unknown) {
                byteReader.skip(textDataSize)
            } else {
                val languageCode = String(code, Charsets.US_ASCII)
                // Two-letter codes map to languages, for example "en" to English, and any code
                // other than the four listed becomes UNKNOWN. A later block with the same language
                // replaces the earlier list in the map.
                val language = when (languageCode) {
                    Locale.KOREA.language -> KNLanguageType.KNLanguageType_KOREAN
                    Locale.US.language -> KNLanguageType.KNLanguageType_ENGLISH
                    Locale.JAPAN.language -> KNLanguageType.KNLanguageType_JAPANESE
                    Locale.CHINA.language -> KNLanguageType.KNLanguageType_CHINESE
                    else -> KNLanguageType.KNLanguageType_UNKNOWN
                }

                val textList = ArrayList<MapObjectBase>()
                val textCount = byteReader.readShort()
                for (j in 0 until textCount) {
                    // A text object that fails to parse is left out.
                    try {
                        textList.add(textObjectFactory.createTextObject(type, byteReader))
                    } catch (e: Exception) {
                    }
                }

                layersByLanguage[language] = textList
            }
        }
        orderedItem.layersByLanguage = layersByLanguage
        return orderedItem
    }

}
