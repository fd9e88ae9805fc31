/*
 * Holds a style segment, state flags and a volatile object list, so a list assigned on one thread
 * is visible to readers on others.
 */
package com.brisavik.knsdk.layer2

import com.brisavik.knsdk.mapgeometry.MapObjectBase
import com.brisavik.knsdk.style.StyleLayer

open class LayerItem : Comparable<LayerItem> {
    var segment: StyleLayer? = null
    var rank: Int = 0
    var selected: Boolean = false
    var visible: Boolean = false
    var locked: Boolean = false
    @Volatile
    var items: List<MapObjectBase> = emptyList()
    var index = -1

    // Items without a segment sort first; otherwise ordered by the segment index.
    override fun compareTo(other: LayerItem): Int {
        // Example: segment indices 3 and 5 give -2, placing this item before the other.
        return segment?.let { mine ->
            other.segment?.let { theirs ->
                mine.index - theirs.index
            } ?: 1
        } ?: if (other.segment == null) 0 else -1
    }
}
