/*
 * Caches the views of one gas station row so binding only sets text, icons and visibility. Each
 * lookup ends in !!, so a layout missing any of these ids fails as soon as the holder is created.
 */
package com.brisavik.knsdk.popup

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.brisavik.knsdk.R
import com.brisavik.knsdk.ui.view.KNTextView

class GasStationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView = view.findViewById<KNTextView>(R.id.popup_info_recommend_gas_station_title)!!
    val distView = view.findViewById<KNTextView>(R.id.popup_info_recommend_gas_station_dist)!!

    // 근거리 / 최저가 정보
    val nearbyIcon = view.findViewById<AppCompatImageView>(R.id.popup_info_recommend_gas_station_nearby_ic)!!
    val lowestIcon = view.findViewById<AppCompatImageView>(R.id.popup_info_recommend_gas_station_lowest_ic)!!
    val lowest20Icon = view.findViewById<AppCompatImageView>(R.id.popup_info_recommend_gas_station_lowest_20_ic)!!

    // 가격 정보
    val oilIcon = view.findViewById<AppCompatImageView>(R.id.popup_info_recommend_gas_station_oil_ic)!!
    val oilTypeView = view.findViewById<KNTextView>(R.id.popup_info_recommend_gas_station_oil_type)!!
    val priceView = view.findViewById<KNTextView>(R.id.popup_info_recommend_gas_station_price)!!
}
