/*
 * Holds the day and night background colours and the polygon styles keyed by layer id.
 */
package com.brisavik.knsdk.scene

import com.brisavik.knsdk.style.StyleLayer

class ThemeColors(
    val dayBackgroundColor: FloatArray?, val nightBackgroundColor: FloatArray?,
    polyStyles: LinkedHashMap<Int, StyleLayer>?) {
    val polyStyles: Map<Int, StyleLayer>? = polyStyles
}
