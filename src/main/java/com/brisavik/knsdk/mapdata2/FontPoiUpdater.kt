/*
 * Chooses a label font size, preferring the size AtlasCache.makeKey computes when it differs and
 * the code list prints short, then asks the map-cache load callback to draw the label.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.cache4.AtlasCache

class FontPoiUpdater(
    private val text: String,
    private val fontSize: Int,
    private val codes: List<Int>,
    private val poiType: Int,
    private val displayType: KNDisplayType,
    private val name: String,
    private val visible: Boolean
) {
    fun update() {
        val regionMap = AtlasCache.regionMap
        val fontPOIType = KNSDK.fontPOIType

        val calcSize = AtlasCache.makeKey(text, fontPOIType)
        // 계산된 크기가 다르면 코드 목록 길이에 따라 크기를 고름
        val size = if (calcSize != fontSize) {
            // Compares the printed list length: [7] has 3 characters and takes calcSize, while
            // [123] or [1, 2] reach 5 or more and keep fontSize.
            if (codes.toString().length >= 5) fontSize else calcSize
        } else {
            fontSize
        }
        MapCacheService.loadCallback?.drawLabel(
            poiType,
            displayType,
            name,
            text,
            size,
            KNSDK.fontPOIType,
            visible
        )
    }
}
