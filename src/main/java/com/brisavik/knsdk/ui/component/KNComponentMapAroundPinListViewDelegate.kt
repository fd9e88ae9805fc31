/*
 * One callback that reports a POI touched in the around-pin list together with the list's
 * category.
 */
package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.api.objects.KNPoiAroundData
import com.brisavik.knsdk.ui.manager.KNCategoryPoiCode

/** UI/Component - 주변 핀 목록 Delegate: the touched POI and the category of the list. */
interface KNComponentMapAroundPinListViewDelegate {
    fun mapAroundPinListViewAroundPoiTouched(aPoi: KNPoiAroundData, aCategory: KNCategoryPoiCode)
}
