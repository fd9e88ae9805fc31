package com.brisavik.knsdk.style

import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDisplayLayerType

/**
 * One style layer of the map: its day and night attributes, draw order, display layer and the
 * level range it shows in.
 */
class StyleLayer(
    val index: Int,
    val attrDay: StyleAttr,
    val attrNight: StyleAttr,
    val order: Int,
    val displayLayerType: KNDisplayLayerType,
    val minLevel: Int,
    val maxLevel: Int
) {
    /** Tells layers apart in caches keyed by layer. */
    val layerKey: String = "${index}_${order}_${displayLayerType.id}_${minLevel}_$maxLevel"
}
