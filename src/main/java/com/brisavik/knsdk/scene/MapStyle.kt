/*
 * Combines theme colours and text styles into one lookup by layer id and day or night. Every
 * getter returns null when its backing object or map is null.
 */
package com.brisavik.knsdk.scene

import com.brisavik.knsdk.style.StyleLayer

class MapStyle(internal val colors: ThemeColors?, internal val styles: TextStyleSet?) {
    /**
     * Takes the first entry in the map's insertion order; first() throws if the map is present but
     * empty.
     */
    val firstPolyStyle: StyleLayer?
        get() = colors?.polyStyles?.values?.first()

    fun getBackgroundColor(night: Boolean) =
        if (night) colors?.nightBackgroundColor else colors?.dayBackgroundColor

    fun getPolyStyle(layerId: Int) = colors?.polyStyles?.get(layerId)

    fun getTextStyle(layerId: Int) = styles?.textStyles?.get(layerId)

    override fun toString(): String {
        return "backgroundColorDay: [${colors?.dayBackgroundColor}], backgroundColorNight: [${colors?.nightBackgroundColor}], layerId2PolyStyleMap: [${colors?.polyStyles}] layerId2TextStyleMap: [${styles?.textStyles}]"
    }
}
