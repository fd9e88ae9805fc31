/*
 * Caches lookups of the views in one electric charging station row so the adapter can fill them on
 * every bind without searching the layout again. Each lookup ends in !!, so a layout that lacks
 * any of these ids throws a NullPointerException when the holder is built.
 */
package com.brisavik.knsdk.popup

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.brisavik.knsdk.R
import com.brisavik.knsdk.ui.view.KNTextView

/**
 * Built by NearbyRecommendAdapter.onCreateViewHolder only when the current fuel type is electric,
 * so the view passed in must be the electric row layout.
 */
class ElectricViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView = view.findViewById<KNTextView>(R.id.popup_info_recommend_electric_title)!!
    val distView = view.findViewById<KNTextView>(R.id.popup_info_recommend_electric_dist)!!

    // 근거리 / 최저가 정보
    val nearbyIcon = view.findViewById<AppCompatImageView>(R.id.popup_info_recommend_electric_nearby_ic)!!
    /**
     * The adapter sets each of the three badges on its own from the row's recommend code, so two
     * badges can be visible at once.
     */
    val lowestIcon = view.findViewById<AppCompatImageView>(R.id.popup_info_recommend_electric_lowest_ic)!!
    val lowest20Icon = view.findViewById<AppCompatImageView>(R.id.popup_info_recommend_electric_lowest_20_ic)!!

    // 충전소 정보
    val charge1Layout = view.findViewById<ConstraintLayout>(R.id.popup_info_recommend_electric_charge_1)!!
    /**
     * There are three fixed charger slots; the adapter fills them from the first three connectors
     * in list order and leaves unused slots hidden.
     */
    val charge1Icon = view.findViewById<AppCompatImageView>(R.id.popup_info_recommend_electric_charge_1_icon)!!
    val charge1List = view.findViewById<KNTextView>(R.id.popup_info_recommend_electric_charge_1_list)!!
    val charge2Layout = view.findViewById<ConstraintLayout>(R.id.popup_info_recommend_electric_charge_2)!!
    val charge2Icon = view.findViewById<AppCompatImageView>(R.id.popup_info_recommend_electric_charge_2_icon)!!
    val charge2List = view.findViewById<KNTextView>(R.id.popup_info_recommend_electric_charge_2_list)!!
    val charge3Layout = view.findViewById<ConstraintLayout>(R.id.popup_info_recommend_electric_charge_3)!!
    val charge3Icon = view.findViewById<AppCompatImageView>(R.id.popup_info_recommend_electric_charge_3_icon)!!
    val charge3List = view.findViewById<KNTextView>(R.id.popup_info_recommend_electric_charge_3_list)!!
}
