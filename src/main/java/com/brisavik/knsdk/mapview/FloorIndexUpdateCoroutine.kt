package com.brisavik.knsdk.mapview

// Picks the floor of the selected parking lot whose name equals [AbstractMapRenderer.tag];
// without a match the floor index is reset to -1.
internal fun updateFloorIndex(renderer: AbstractMapRenderer) {
    var matched = false
    val selected = renderer.selectedIndex
    // With no lot selected, floorIndex keeps its previous value.
    if (selected > -1) {
        val later = renderer.iconLoader?.getParkingLotInfo(selected)?.second?.second
        // If several floors share the name, the last one's refIdx wins.
        later?.map { it }?.forEach {
            if (it.floorName == renderer.tag) {
                matched = true
                renderer.floorIndex = it.refIdx
            }
        }
        if (!matched) {
            renderer.floorIndex = -1
        }
    }
}
