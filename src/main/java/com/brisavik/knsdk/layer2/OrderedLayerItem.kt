/*
 * Holds a style segment with per-language map object lists plus priority, rank and index, and
 * sorts by segment index with the same rule as LayerItem.
 */
package com.brisavik.knsdk.layer2

import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.mapgeometry.MapObjectBase
import com.brisavik.knsdk.style.StyleLayer

class OrderedLayerItem : Comparable<OrderedLayerItem> {
    var segment: StyleLayer? = null

    /**
     * Null until assigned; each language maps to its own mutable list of objects.
     */
    var layersByLanguage: MutableMap<KNLanguageType, MutableList<MapObjectBase>>? = null
    var priority = -1

    var rank = 0
    var index = -1

    // Items without a segment sort first; otherwise ordered by the segment index.
    override fun compareTo(other: OrderedLayerItem): Int {
        return segment?.let { mine ->
            other.segment?.let { theirs ->
                mine.index - theirs.index
            } ?: 1
        } ?: if (other.segment == null) 0 else -1
    }
}
