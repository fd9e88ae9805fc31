/*
 * Holds text styles keyed by layer id, exposed only as a read-only Map.
 */
package com.brisavik.knsdk.scene

import com.brisavik.knsdk.style.StyleLayer

class TextStyleSet(textStyles: LinkedHashMap<Int, StyleLayer>?) {
    val textStyles: Map<Int, StyleLayer>? = textStyles
}
