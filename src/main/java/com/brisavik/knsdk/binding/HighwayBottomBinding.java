/*
 * Holds the thirteen views of the bottom row of the highway info panel. The texts show name,
 * distance, next distance, remaining time, toll fare and unit, and the images show the icon, oil
 * brand, option, repair and traffic marks. HighwayMidBinding and HighwayTopBinding declare the
 * same set of fields with the same parameter order under their own prefixes. HighwayInfoBinding
 * holds one instance of each row class, and code reaches this row through its highwayInfoBottom
 * field.
 */
package com.brisavik.knsdk.binding;

import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.brisavik.knsdk.ui.view.KNTextView;

/**
 * One rest-area row (bottom) of view_highway_info, bound by KNComponentHighwayInfoView.
 */
public final class HighwayBottomBinding implements ViewBinding {
    /**
     * root and highwayInfoBottomLayout arrive as separate constructor arguments. Nothing here ties
     * them to the same view, so use getRoot for the row as a whole.
     */
    public final ConstraintLayout root;
    public final KNTextView highwayInfoBottomDistance;
    public final AppCompatImageView highwayInfoBottomIc;
    public final ConstraintLayout highwayInfoBottomLayout;
    public final KNTextView highwayInfoBottomName;
    public final KNTextView highwayInfoBottomNextDist;
    public final AppCompatImageView highwayInfoBottomOilBrand;
    public final AppCompatImageView highwayInfoBottomOption;
    public final KNTextView highwayInfoBottomRemainTime;
    public final AppCompatImageView highwayInfoBottomRepair;
    public final KNTextView highwayInfoBottomTollFare;
    public final AppCompatImageView highwayInfoBottomTraffic;
    public final KNTextView highwayInfoBottomUnit;

    /**
     * There are six KNTextView and five AppCompatImageView parameters. A call that swaps two of
     * the same type compiles but binds the wrong view, so arguments must follow the declared field
     * order.
     */
    public HighwayBottomBinding(ConstraintLayout root, KNTextView highwayInfoBottomDistance, AppCompatImageView highwayInfoBottomIc, ConstraintLayout highwayInfoBottomLayout, KNTextView highwayInfoBottomName, KNTextView highwayInfoBottomNextDist, AppCompatImageView highwayInfoBottomOilBrand, AppCompatImageView highwayInfoBottomOption, KNTextView highwayInfoBottomRemainTime, AppCompatImageView highwayInfoBottomRepair, KNTextView highwayInfoBottomTollFare, AppCompatImageView highwayInfoBottomTraffic, KNTextView highwayInfoBottomUnit) {
        // Fields are final and are assigned only here, so a row's view set cannot change after
        // construction.
        this.root = root;
        this.highwayInfoBottomDistance = highwayInfoBottomDistance;
        this.highwayInfoBottomIc = highwayInfoBottomIc;
        this.highwayInfoBottomLayout = highwayInfoBottomLayout;
        this.highwayInfoBottomName = highwayInfoBottomName;
        this.highwayInfoBottomNextDist = highwayInfoBottomNextDist;
        this.highwayInfoBottomOilBrand = highwayInfoBottomOilBrand;
        this.highwayInfoBottomOption = highwayInfoBottomOption;
        this.highwayInfoBottomRemainTime = highwayInfoBottomRemainTime;
        this.highwayInfoBottomRepair = highwayInfoBottomRepair;
        this.highwayInfoBottomTollFare = highwayInfoBottomTollFare;
        this.highwayInfoBottomTraffic = highwayInfoBottomTraffic;
        this.highwayInfoBottomUnit = highwayInfoBottomUnit;
    }

    @Override
    public final View getRoot() {
        return root;
    }
}
