/*
 * Holds the arguments for one pin draw and, when run, passes them to drawPin on
 * MapCacheService.loadCallback, doing nothing if no callback is registered.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KNDisplayType

internal class DisplayNotifier(
    level: Int,
    displayType: KNDisplayType,
    fontType: Int,
    regionMap: String?
) {
    private var level: Int
    private var displayType: KNDisplayType
    private var fontType: Int
    private var regionMap: String?


    init {
        this.level = level
        this.displayType = displayType
        this.fontType = fontType
        this.regionMap = regionMap
    }

    fun run() {
        // The callback is read into a local once, so the null check and the call use the same
        // instance.
        val loadCallback = MapCacheService.loadCallback

        if (loadCallback != null) {
            loadCallback.drawPin(level, displayType, fontType, regionMap)
        }
    }
}
