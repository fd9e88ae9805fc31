/*
 * Captures the arguments for one label draw and, on run, picks a font type and forwards everything
 * to drawLabel on MapCacheService.loadCallback. The type comes from comparing the stored fontType
 * with AtlasCache.makeKey of level and KNSDK.fontPOIType. Nothing is drawn when no callback is
 * registered.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.cache4.AtlasCache

internal class PoiDisplayUpdate(
    styler: String,
    regionMap: Int,
    serialFonts: List<Int>,
    loadCallback: Int,
    display: KNDisplayType,
    layer: String,
    poiName: Boolean
) {
    private var display_type: KNDisplayType
    private var layer: String
    private var level: String
    private var fontType: Int
    private var serialFonts: List<Int>
    private var loadCallback: Int
    private var poiName: Boolean


    /**
     * The styler argument is stored as level and regionMap as fontType, so later uses of those
     * fields hold these arguments.
     */
    init {
        this.level = styler
        this.fontType = regionMap
        this.serialFonts = serialFonts
        this.loadCallback = loadCallback
        this.display_type = display
        this.layer = layer
        this.poiName = poiName
    }

    fun run() {
        val map = AtlasCache.regionMap
        val poiFontType = KNSDK.fontPOIType
        val atlasType = AtlasCache.makeKey(level, poiFontType)
        val atlasType2: Int
        // Keep the requested type when it differs from the atlas key and the serial list is not trivially short.
        atlasType2 = if (atlasType != fontType) {
            // For example, serialFonts [1, 2] prints as "[1, 2]", six characters, so fontType is
            // kept; an empty list prints as "[]" and falls back to atlasType.
            if (serialFonts.toString().length >= 5) fontType else atlasType
        } else {
            fontType
        }

        val loadCallback = MapCacheService.loadCallback

        if (loadCallback != null) {
            // this.loadCallback here is the stored Int argument, not the local callback object.
            loadCallback.drawLabel(
                this.loadCallback,
                display_type,
                layer,
                level,
                atlasType2,
                KNSDK.fontPOIType,
                poiName
            )
        }
    }
}
