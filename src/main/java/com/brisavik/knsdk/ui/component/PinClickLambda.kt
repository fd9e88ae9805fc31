/*
 * Click handler that maps a list index to the pin adapter's POI item and forwards it to
 * onItemClick.
 */
package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.api.objects.KNPoiAroundData

class PinClickLambda (
    private val poiAdapter: KNComponentMapAroundPinListView.PoiAdapter
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // Items whose value is not KNPoiAroundData are ignored.
        val data = poiAdapter.items[index].value as? KNPoiAroundData ?: return
        poiAdapter.onItemClick?.invoke(data)
    }
}
