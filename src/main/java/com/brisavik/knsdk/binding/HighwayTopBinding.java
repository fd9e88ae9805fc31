/*
 * Holds the thirteen views of the top row of the highway info panel: six texts for name, distance,
 * next distance, remaining time, toll fare and unit, and five images for icon, oil brand, option,
 * repair and traffic. It matches HighwayMidBinding and HighwayBottomBinding field for field, with
 * a Top prefix. HighwayInfoBinding holds this instance in highwayInfoTop.
 */
package com.brisavik.knsdk.binding;

import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.brisavik.knsdk.ui.view.KNTextView;

/**
 * One rest-area row (top) of view_highway_info, bound by KNComponentHighwayInfoView.
 */
public final class HighwayTopBinding implements ViewBinding {
    /**
     * root and highwayInfoTopLayout are separate ConstraintLayout arguments. Nothing here ties
     * them together, so getRoot, not highwayInfoTopLayout, stands for the whole row.
     */
    public final ConstraintLayout root;
    public final KNTextView highwayInfoTopDistance;
    public final AppCompatImageView highwayInfoTopIc;
    public final ConstraintLayout highwayInfoTopLayout;
    public final KNTextView highwayInfoTopName;
    public final KNTextView highwayInfoTopNextDist;
    public final AppCompatImageView highwayInfoTopOilBrand;
    public final AppCompatImageView highwayInfoTopOption;
    public final KNTextView highwayInfoTopRemainTime;
    public final AppCompatImageView highwayInfoTopRepair;
    public final KNTextView highwayInfoTopTollFare;
    public final AppCompatImageView highwayInfoTopTraffic;
    public final KNTextView highwayInfoTopUnit;

    /**
     * Six KNTextView and five AppCompatImageView parameters share types. A swapped pair of the
     * same type compiles but binds the wrong view, so keep the declared field order.
     */
    public HighwayTopBinding(ConstraintLayout root, KNTextView highwayInfoTopDistance, AppCompatImageView highwayInfoTopIc, ConstraintLayout highwayInfoTopLayout, KNTextView highwayInfoTopName, KNTextView highwayInfoTopNextDist, AppCompatImageView highwayInfoTopOilBrand, AppCompatImageView highwayInfoTopOption, KNTextView highwayInfoTopRemainTime, AppCompatImageView highwayInfoTopRepair, KNTextView highwayInfoTopTollFare, AppCompatImageView highwayInfoTopTraffic, KNTextView highwayInfoTopUnit) {
        // Each argument is stored as given, with no null check, so a null view fails only where
        // its field is later used.
        this.root = root;
        this.highwayInfoTopDistance = highwayInfoTopDistance;
        this.highwayInfoTopIc = highwayInfoTopIc;
        this.highwayInfoTopLayout = highwayInfoTopLayout;
        this.highwayInfoTopName = highwayInfoTopName;
        this.highwayInfoTopNextDist = highwayInfoTopNextDist;
        this.highwayInfoTopOilBrand = highwayInfoTopOilBrand;
        this.highwayInfoTopOption = highwayInfoTopOption;
        this.highwayInfoTopRemainTime = highwayInfoTopRemainTime;
        this.highwayInfoTopRepair = highwayInfoTopRepair;
        this.highwayInfoTopTollFare = highwayInfoTopTollFare;
        this.highwayInfoTopTraffic = highwayInfoTopTraffic;
        this.highwayInfoTopUnit = highwayInfoTopUnit;
    }

    @Override
    public final View getRoot() {
        return root;
    }
}
