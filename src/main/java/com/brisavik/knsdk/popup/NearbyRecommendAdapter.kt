/*
 * Shows a list of recommended nearby stations as either electric charger rows or gas station rows,
 * each paired with a recommend code. Which row kind gets built depends only on the global fuel
 * type when the holder is created, and binding picks its branch from the holder's class, so both
 * steps rely on the shared NaviState. A bind sets the name, the distance and up to three badges
 * from the code, then either the charger slots or the brand icon and fuel price. A tap on any row
 * goes to a single listener with no position or item, and callers read items through getItem.
 */
package com.brisavik.knsdk.popup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brisavik.knsdk.KNCarFuel
import com.brisavik.knsdk.R
import com.brisavik.knsdk.api.objects.KNPoiDetailInfo
import com.brisavik.knsdk.api.objects.KNPoiDetailOilPrice
import com.brisavik.knsdk.helper.loadDrawable
import com.brisavik.knsdk.helper.setElectricChargerIcon
import com.brisavik.knsdk.helper.setOilPrice
import com.brisavik.knsdk.helper.setRemainDistance
import com.brisavik.knsdk.helper.setTextNoBreak
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.KNRecommendDataCode
import com.brisavik.knsdk.ui.data.KNElectricChargerStatus

/**
 * getItemViewType is not overridden, so every row created at a given moment is of the same kind.
 */
class NearbyRecommendAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The caller fills this list directly; the adapter issues no notify calls itself, so callers
     * must notify after changing it. Each pair holds the station detail and the code that picks
     * its badges.
     */
    val items = ArrayList<Pair<KNPoiDetailInfo, KNRecommendDataCode>>()
    /**
     * While this is null, taps are ignored.
     */
    var listener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each branch fills a row according to the holder's class; a holder of any other type is left
     * untouched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ElectricViewHolder) {
            items[position].let {
                holder.titleView.setTextNoBreak(it.first.name)
                holder.distView.setRemainDistance(it.first.distance)

                // Example: RANGE_AVERAGE_PRICE_NORMAL_OPT shows both the nearby and lowest-20
                // badges, AVERAGE_PRICE_NORMAL_OPT shows nearby and lowest, and AVERAGE_PRICE_OPT
                // shows only lowest.
                val nearbyIcon = when (it.second) {
                    KNRecommendDataCode.RANGE_AVERAGE_PRICE_NORMAL_OPT,
                    KNRecommendDataCode.AVERAGE_PRICE_NORMAL_OPT,
                    KNRecommendDataCode.LOCATION_NORMAL_OPT -> R.drawable.ic_popup_nearby
                    else -> null
                }
                // Visibility is set in both outcomes because recycled holders keep whatever state
                // their previous row left behind.
                nearbyIcon?.let {
                    holder.nearbyIcon.visibility = View.VISIBLE
                    holder.nearbyIcon.setImageResource(it)
                } ?: kotlin.run {
                    holder.nearbyIcon.visibility = View.GONE
                }

                val lowestIcon = when (it.second) {
                    KNRecommendDataCode.AVERAGE_PRICE_OPT,
                    KNRecommendDataCode.AVERAGE_PRICE_NORMAL_OPT -> R.drawable.ic_popup_lowest
                    else -> null
                }
                lowestIcon?.let {
                    holder.lowestIcon.visibility = View.VISIBLE
                    holder.lowestIcon.setImageResource(it)
                } ?: kotlin.run {
                    holder.lowestIcon.visibility = View.GONE
                }

                val lowest20Icon = when (it.second) {
                    KNRecommendDataCode.RANGE_AVERAGE_PRICE_NORMAL_OPT,
                    KNRecommendDataCode.RANGE_AVERAGE_PRICE_OPT -> R.drawable.ic_popup_lowest_20
                    else -> null
                }
                lowest20Icon?.let {
                    holder.lowest20Icon.visibility = View.VISIBLE
                    holder.lowest20Icon.setImageResource(it)
                } ?: kotlin.run {
                    holder.lowest20Icon.visibility = View.GONE
                }

                // 충전소 정보 배치
                holder.charge1Layout.visibility = View.GONE
                holder.charge2Layout.visibility = View.GONE
                holder.charge3Layout.visibility = View.GONE
                // All three slots are hidden first, so a recycled row never keeps slots from a
                // station that had more connectors; a null placeType or connector list leaves all
                // three hidden.
                it.first.placeType?.let { placeType ->
                    placeType.chargerConnector?.let { chargerList ->
                        chargerList.forEachIndexed { index, chargeItem ->
                            val chargeStatus = when (chargeItem.status) {
                                "used" -> KNElectricChargerStatus.USED
                                "canNot" -> KNElectricChargerStatus.CAN_NOT
                                "unused" -> KNElectricChargerStatus.UNUSED
                                else -> KNElectricChargerStatus.UNKNOWN
                            }
                            // Only indexes 0 to 2 have slots, so a fourth or later connector gets
                            // a status but is not shown. Any status string other than the three
                            // known ones maps to UNKNOWN.
                            when (index) {
                                0 -> {
                                    holder.charge1Layout.visibility = View.VISIBLE
                                    holder.charge1Icon.setElectricChargerIcon(chargeStatus)
                                    holder.charge1List.text = chargeItem.type
                                }
                                1 -> {
                                    holder.charge2Layout.visibility = View.VISIBLE
                                    holder.charge2Icon.setElectricChargerIcon(chargeStatus)
                                    holder.charge2List.text = chargeItem.type
                                }
                                2 -> {
                                    holder.charge3Layout.visibility = View.VISIBLE
                                    holder.charge3Icon.setElectricChargerIcon(chargeStatus)
                                    holder.charge3List.text = chargeItem.type
                                }
                            }
                        }
                    }
                }
            }
        } else if (holder is GasStationViewHolder) {
            items[position].let {
                holder.titleView.setTextNoBreak(it.first.name)
                holder.distView.setRemainDistance(it.first.distance)

                // The badges follow the same code-to-icon rules as the electric branch.
                val nearbyIcon = when (it.second) {
                    KNRecommendDataCode.RANGE_AVERAGE_PRICE_NORMAL_OPT,
                    KNRecommendDataCode.AVERAGE_PRICE_NORMAL_OPT,
                    KNRecommendDataCode.LOCATION_NORMAL_OPT -> R.drawable.ic_popup_nearby
                    else -> null
                }
                nearbyIcon?.let {
                    holder.nearbyIcon.visibility = View.VISIBLE
                    holder.nearbyIcon.setImageResource(it)
                } ?: kotlin.run {
                    holder.nearbyIcon.visibility = View.GONE
                }

                val lowestIcon = when (it.second) {
                    KNRecommendDataCode.AVERAGE_PRICE_OPT,
                    KNRecommendDataCode.AVERAGE_PRICE_NORMAL_OPT -> R.drawable.ic_popup_lowest
                    else -> null
                }
                lowestIcon?.let {
                    holder.lowestIcon.visibility = View.VISIBLE
                    holder.lowestIcon.setImageResource(it)
                } ?: kotlin.run {
                    holder.lowestIcon.visibility = View.GONE
                }

                val lowest20Icon = when (it.second) {
                    KNRecommendDataCode.RANGE_AVERAGE_PRICE_NORMAL_OPT,
                    KNRecommendDataCode.RANGE_AVERAGE_PRICE_OPT -> R.drawable.ic_popup_lowest_20
                    else -> null
                }
                lowest20Icon?.let {
                    holder.lowest20Icon.visibility = View.VISIBLE
                    holder.lowest20Icon.setImageResource(it)
                } ?: kotlin.run {
                    holder.lowest20Icon.visibility = View.GONE
                }

                // 주유소 브랜드 아이콘 배치
                val fuelType = NaviState.fuelType
                // When oilPrice is missing, the brand lookup falls back to PoleId.NONE.
                val poleId = it.first.oilPrice?.poleId ?: KNPoiDetailOilPrice.PoleId.NONE
                // Five known brand codes map to brand icon names. Any other code gets the LPG icon
                // when the current fuel is LPG and the generic oil icon otherwise.
                val iconName = when (poleId) {
                    "SKE" -> "ic_popup_brand_1"
                    "GSC" -> "ic_popup_brand_2"
                    "HDO" -> "ic_popup_brand_3"
                    "SOL" -> "ic_popup_brand_4"
                    "E1G" -> "ic_popup_brand_5"
                    else -> {
                        if (fuelType.value == KNCarFuel.KNCarFuel_LPG) "ic_popup_lpg"
                        else "ic_popup_oil"
                    }
                }
                // The icon is looked up by resource name through loadDrawable and set as a bitmap.
                holder.oilIcon.setImageBitmap(holder.oilIcon.context.loadDrawable(iconName))

                // The price is picked for the current fuel, and any fuel other than the four
                // listed gives 0. The inner val shadows the lambda's price parameter.
                it.first.oilPrice?.let { price ->
                    val price =
                        if (fuelType.value == KNCarFuel.KNCarFuel_Gasoline) price.priceG
                        else if (fuelType.value == KNCarFuel.KNCarFuel_Diesel) price.priceD
                        else if (fuelType.value == KNCarFuel.KNCarFuel_LPG) price.priceL
                        else if (fuelType.value == KNCarFuel.KNCarFuel_Premium_Gasoline) price.priceP
                        else 0
                    // The fuel label is shown only when the price for the current fuel is above
                    // zero and that fuel has a label. For example, diesel with priceD 0 hides it,
                    // as does a null oilPrice.
                    if (price > 0) {
                        val fuelString =
                            if (fuelType.value == KNCarFuel.KNCarFuel_Gasoline) holder.oilTypeView.context.getString(
                                R.string.kn_around_fuel_gasolin
                            )
                            else if (fuelType.value == KNCarFuel.KNCarFuel_Diesel) holder.oilTypeView.context.getString(
                                R.string.kn_around_fuel_disel
                            )
                            else if (fuelType.value == KNCarFuel.KNCarFuel_LPG) holder.oilTypeView.context.getString(
                                R.string.kn_around_fuel_lpg
                            )
                            else if (fuelType.value == KNCarFuel.KNCarFuel_Premium_Gasoline) holder.oilTypeView.context.getString(
                                R.string.kn_around_fuel_premium
                            )
                            else ""
                        // fuelString is empty only when the fuel is none of the four listed.
                        if (fuelString.isNotEmpty()) {
                            holder.oilTypeView.visibility = View.VISIBLE
                            holder.oilTypeView.text = fuelString
                        } else {
                            holder.oilTypeView.visibility = View.GONE
                        }
                    } else {
                        holder.oilTypeView.visibility = View.GONE
                    }
                } ?: kotlin.run {
                    holder.oilTypeView.visibility = View.GONE
                }

                // The price text is always set from the whole oilPrice and the current fuel, even
                // when the label above is hidden; what it shows for a null oilPrice or a zero
                // price is up to setOilPrice.
                holder.priceView.setOilPrice(it.first.oilPrice, fuelType.value)
            }
        }
    }

    /**
     * The row kind comes from NaviState.fuelType at creation time, not from viewType. If the fuel
     * type changes while holders exist, those holders keep their old layout and are filled by that
     * layout's branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val navi = NaviState.session
        val fuelType = NaviState.fuelType
        if (fuelType.value == KNCarFuel.KNCarFuel_Electric) {
            return LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_popup_info_recommend_electric, parent, false)
                .apply {
                    // The click handler is attached once per created view and passes no position,
                    // so the call alone cannot tell which row was tapped.
                    setOnClickListener {
                        onElectricItemClick(it)
                    }
                }
                .let { ElectricViewHolder(it) }
        } else {
            return LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_popup_info_recommend_gas_station, parent, false)
                .apply {
                    setOnClickListener {
                        onGasStationItemClick(it)
                    }
                }
                .let { GasStationViewHolder(it) }
        }
    }

    /**
     * Both click handlers ignore the clicked view and only forward to the listener when one is
     * set.
     */
    private fun onElectricItemClick(view: View) {
        listener?.onItemClick()
    }

    private fun onGasStationItemClick(view: View) {
        listener?.onItemClick()
    }

    /**
     * This returns the station detail at a position without its recommend code, and throws
     * IndexOutOfBoundsException for a position outside items.
     */
    fun getItem(position: Int): KNPoiDetailInfo {
        return items[position].first
    }
}
