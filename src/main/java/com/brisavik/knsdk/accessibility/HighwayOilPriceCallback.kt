/*
 * Handles the result of a POI detail request and reports two values through its callbacks. One is
 * whether the result's nearest POI matches the first requested ID; the other is the price for the
 * car's fuel type. On success the boolean is reported before the price. On an error or an empty
 * result, the price callback gets null and the boolean callback gets false.
 */
package com.brisavik.knsdk.accessibility

import com.brisavik.knsdk.KNCarFuel
import com.brisavik.knsdk.api.objects.KNPoiDetailResult
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.ui.component.KNComponentHighwayInfoView

class HighwayOilPriceCallback(
    private val boolCallback: (Boolean) -> Unit,
    private val infoView: KNComponentHighwayInfoView,
    private val poiIds: List<String>,
    private val fuel: KNCarFuel,
    private val priceCallback: (Int?) -> Unit
) : (KNError?, KNPoiDetailResult?) -> Unit {

    override fun invoke(error: KNError?, result: KNPoiDetailResult?) {
        // Success needs no error and a non-empty detail list, and poiIds must then hold at least
        // one ID, since index 0 is read.
        if (error == null && result != null && result.detailList?.isNotEmpty() == true) {
            val nearPoiId = poiIds[0]
            val detailResultPoiId = KNComponentHighwayInfoView.INITIAL_VALUE

            this.boolCallback.invoke(infoView.isNearestPoi(nearPoiId, result))
            // Report the price of the first detail matching the nearest POI, for the car's fuel type
            for (detail in result.detailList) {
                // Only the first detail whose poiId matches is used; if none matches,
                // priceCallback is not called on this path.
                if (detail.info?.poiId == poiIds[0]) {
                    val oilPrice = detail.info?.oilPrice
                    // Fuel types other than LPG, diesel and premium gasoline all report the priceG
                    // field.
                    when (fuel) {
                        KNCarFuel.KNCarFuel_LPG -> priceCallback.invoke(oilPrice?.priceL)
                        KNCarFuel.KNCarFuel_Diesel -> priceCallback.invoke(oilPrice?.priceD)
                        KNCarFuel.KNCarFuel_Premium_Gasoline -> priceCallback.invoke(oilPrice?.priceP)
                        else -> priceCallback.invoke(oilPrice?.priceG)
                    }
                    break
                }
            }
        } else {
            priceCallback.invoke(null)
            this.boolCallback.invoke(false)
        }
    }
}
