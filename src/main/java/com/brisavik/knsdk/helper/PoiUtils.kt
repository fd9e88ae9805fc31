/*
 * Helpers for POI markers. One maps a fuel-station brand code to its map icon, and one derives an
 * integer key from a POI's ID and coordinates. PoiUtils exposes both as plain functions that take
 * the data object as an argument.
 */
package com.brisavik.knsdk.helper

import com.brisavik.knsdk.R
import com.brisavik.knsdk.api.objects.KNPoiAroundData
import com.brisavik.knsdk.api.objects.KNPoiAroundDataOilPrice
import com.brisavik.knsdk.common.util.IntPoint

internal fun getOilIconResId(oilInfo: KNPoiAroundDataOilPrice): Int? {
    // Any code not listed returns null, so callers must handle a missing icon.
    return when (oilInfo.poleId) {
        "SKE" -> R.drawable.kn_navi_view_component_map_view_gas_1
        "GSC" -> R.drawable.kn_navi_view_component_map_view_gas_2
        "HDO" -> R.drawable.kn_navi_view_component_map_view_gas_3
        "SOL" -> R.drawable.kn_navi_view_component_map_view_gas_4
        "E1G" -> R.drawable.kn_navi_view_component_map_view_gas_5
        "RTO" -> R.drawable.kn_navi_view_component_map_view_gas_7
        else -> null
    }
}

internal fun KNPoiAroundData.getPoiKeyHash(): Int {
    val intPoint = IntPoint(x, y)
    // The key joins the POI ID with the IntPoint text. The same ID at different coordinates
    // therefore gives a different key, and distinct keys can still share a hash.
    val poiKey =
        "${poiId}_$intPoint".intern()
    return poiKey.hashCode()
}

internal object PoiUtils {
    fun getOilIconResId(oilInfo: KNPoiAroundDataOilPrice) = com.brisavik.knsdk.helper.getOilIconResId(oilInfo)
    fun getPoiKeyHash(aData: KNPoiAroundData) = aData.getPoiKeyHash()
    /** A POI marker is tagged with its POI key hash. */
    fun markerTag(aData: KNPoiAroundData) = aData.getPoiKeyHash()
}
